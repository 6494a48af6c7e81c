/*
 * Empty handler type for the login/registration fragment; it declares no callbacks.
 */
package belrilor.ralvizo.com.belrilor.screens.loginRegistration;

public interface LoginRegistrationHandler {

}
