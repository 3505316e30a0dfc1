/*
 * Names the keys used in a bean description. Each constant overrides getTag to return its key, for
 * example BEAN gives "bean" and ID gives "id".
 */
package com.torrevio.bean;

public enum Tags {

    BEANS {
        @Override
        public String getTag() {
            return "beans";
        }
    },
    BEAN {
        @Override
        public String getTag() {
            return "bean";
        }
    },
    ID {
        @Override
        public String getTag() {
            return "id";
        }
    },
    CLASS {
        @Override
        public String getTag() {
            return "class";
        }
    },
    SCOPE {
        @Override
        public String getTag() {
            return "scope";
        }
    },
    /**
     * The one key that is not its constant's name in lowercase: it returns the camel-case
     * "constructorArgs".
     */
    CONSTRUCTOR_ARG {
        @Override
        public String getTag() {
            return "constructorArgs";
        }
    },
    PROPERTY {
        @Override
        public String getTag() {
            return "property";
        }
    },
    REF {
        @Override
        public String getTag() {
            return "ref";
        }
    },
    VALUE {
        @Override
        public String getTag() {
            return "value";
        }
    },
    INDEX {
        @Override
        public String getTag() {
            return "index";
        }
    };

    /**
     * Each constant supplies its own key, so a new constant needs a body that implements getTag or
     * the enum will not compile.
     */
    public abstract String getTag();
}
