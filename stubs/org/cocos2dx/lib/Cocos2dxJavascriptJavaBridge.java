/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge (the game's side, not rebuilt here).
 * It has no script engine: it shows each script it is handed on standard output.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        System.out.println("[game] " + script);
    }
}
