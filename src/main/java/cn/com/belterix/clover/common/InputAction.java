/*
 * Enumerates input actions for mentions, uploads, group jumps, recording, cloud picking and three
 * generic slots. Each constant overrides getActionValue to return its fixed string key.
 */
package cn.com.belterix.clover.common;

/**
 * 输入动作
 */
public enum InputAction {
    ACTION_AT {
        @Override
        public String getActionValue() {
            return "at";
        }
    },
    ACTION_UPLOAD_VIDEO {
        @Override
        public String getActionValue() {
            return "upload_video";
        }
    },
    ACTION_AT_OTHER {
        @Override
        public String getActionValue() {
            return "at_other";
        }
    },
    ACTION_UPLOAD_DOC {
        @Override
        public String getActionValue() {
            return "upload_doc";
        }
    },
    ACTION_JUMP_GROUP_FILE {
        @Override
        public String getActionValue() {
            return "group_file";
        }
    },
    ACTION_JUMP_GROUP_ALBUM {
        @Override
        public String getActionValue() {
            return "group_album";
        }
    },
    /**
     * Its key keeps NOTICE in capitals, so case-sensitive comparisons must use exactly
     * "group_NOTICE".
     */
    ACTION_JUMP_GROUP_NOTICE {
        @Override
        public String getActionValue() {
            return "group_NOTICE";
        }
    },
    ACTION_RECORD_MOVE {
        @Override
        public String getActionValue() {
            return "record_move";
        }
    },
    ACTION_FROM_CLOUD {
        @Override
        public String getActionValue() {
            return "from_cloud";
        }
    },
    /**
     * The three numbered actions carry the generic keys action1 to action3.
     */
    ACTION_1 {
        @Override
        public String getActionValue() {
            return "action1";
        }
    },
    ACTION_2 {
        @Override
        public String getActionValue() {
            return "action2";
        }
    },
    ACTION_3 {
        @Override
        public String getActionValue() {
            return "action3";
        }
    };

    /**
     * Abstract, so a new constant will not compile without its own key.
     */
    public abstract String getActionValue();
}
