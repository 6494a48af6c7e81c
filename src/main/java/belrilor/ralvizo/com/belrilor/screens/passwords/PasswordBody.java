/*
 * Holds one account, username and password as plain strings. The constructor fills all three, and
 * each setter replaces one of them without any check.
 */
package belrilor.ralvizo.com.belrilor.screens.passwords;

/**
 * One stored password entry. The field names are the JSON keys of the encrypted password file.
 */
public class PasswordBody {

    /**
     * These three fields are the only state. Nothing trims or validates them, so empty or null
     * strings are kept exactly as given.
     */
    private String account;
    private String username;
    private String password;

    public PasswordBody(String account, String username, String password) {
        this.account = account;
        this.username = username;
        this.password = password;
    }

    public String getaccount() {
        return account;
    }

    public void setaccount(String account) {
        this.account = account;
    }

    public String getusername() {
        return username;
    }

    public void setusername(String username) {
        this.username = username;
    }

    public String getpassword() {
        return password;
    }

    public void setpassword(String password) {
        this.password = password;
    }
}
