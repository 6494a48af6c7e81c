/*
 * Receives the ANSWER message that AnswerSdpObserver built after the local answer was set.
 */
package belrilor.ralvizo.com.belrilor.core.call.observers;

import belrilor.ralvizo.com.belrilor.core.call.models.Call;

public interface SendAnswerObserver {
    void onSendAnswer(Call call);
}
