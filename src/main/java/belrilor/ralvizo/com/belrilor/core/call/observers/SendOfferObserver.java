/*
 * Receives the OFFER message that OfferSdpObserver built after the local offer was set.
 */
package belrilor.ralvizo.com.belrilor.core.call.observers;

import belrilor.ralvizo.com.belrilor.core.call.models.Call;

public interface SendOfferObserver {
    void onSendOffer(Call call);
}
