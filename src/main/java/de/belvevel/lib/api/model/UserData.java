/*
 * Read-only user record with basket count, page type, username and password; no code here sets the
 * fields, and Wrapper nests one record under a result field.
 */
package de.belvevel.lib.api.model;

public class UserData {

    private int basketCount;
    private String pageType;
    private String username;
    private String password;

    public int getBasketCount() {
        return basketCount;
    }

    public String getPageType() {
        return this.pageType;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return this.username;
    }

    public class Wrapper {
        private UserData result;

        public UserData getResult() {
            return this.result;
        }
    }
}
