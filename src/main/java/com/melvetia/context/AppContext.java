package com.melvetia.context;

/** App-wide constants. */
public class AppContext {

    /** Third-party sign-in kinds; the value goes into the account name and the register type. */
    public enum thirdRegisterType {
        WX("wx");

        private final String value;

        thirdRegisterType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
