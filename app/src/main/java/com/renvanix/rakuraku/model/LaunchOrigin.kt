/*
 * Numbers each launch source so it can travel as an Int extra; fromId maps any unknown id back to
 * LAUNCHER.
 */
package com.renvanix.rakuraku.model

/**
 * 起動元を表す enum クラス
 */
enum class LaunchOrigin(val id: Int) {
    LAUNCHER(0), PUSH(1);

    companion object {
        @JvmStatic
        fun fromId(id: Int): LaunchOrigin {
            for (org in values()) {
                if (org.id == id) {
                    return org
                }
            }
            return LAUNCHER
        }
    }
}
