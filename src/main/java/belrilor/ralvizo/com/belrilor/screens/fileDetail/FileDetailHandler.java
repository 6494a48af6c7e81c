/*
 * Navigation the detail fragment's arrows request from its host.
 */
package belrilor.ralvizo.com.belrilor.screens.fileDetail;

public interface FileDetailHandler {
    void showNextFragment();
    void showPreviousFragment();
}
