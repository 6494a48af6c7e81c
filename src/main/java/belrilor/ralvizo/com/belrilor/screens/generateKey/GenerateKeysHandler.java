/*
 * Tells the host that key generation and its wait have finished.
 */
package belrilor.ralvizo.com.belrilor.screens.generateKey;

public interface GenerateKeysHandler {

    void onGenerateKeyFinish();

}
