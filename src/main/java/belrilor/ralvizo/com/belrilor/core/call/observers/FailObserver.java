/*
 * Single callback through which the SDP, candidate and remote description steps report a failure.
 */
package belrilor.ralvizo.com.belrilor.core.call.observers;

public interface FailObserver {
    void onFail();
}
