/*
 * Notified by RemoteSdpObserver once the remote description is in place.
 */
package belrilor.ralvizo.com.belrilor.core.call.observers;

public interface RemoteSetObserver {
    void onRemoteDescriptionSet();
}
