/*
 * Carries one command code with a text message; the constants give the codes 0x10 through 0x17 for
 * draw-chat request, refusal, hang-up, touch, image add, move, delete and accept.
 */
package com.dorvivia.drawpanel.modules;

public class CmdMessage {
    public String mssage;
    public int cmd;
    public final static int CMD_REQUEST_DRAW_CHAT = 0x10;
    public final static int CMD_REFUSED_DRAW_CHAT = 0x11;
    public final static int CMD_HUNG_UP_DRAW_CHAT = 0x12;
    public final static int CMD_DRAW_CHAT_TOUCH = 0x13;
    public final static int CMD_DRAW_CHAT_ADD_IMG = 0x14;
    public final static int CMD_DRAW_CHAT_MOVE_IMG = 0x15;
    public final static int CMD_DRAW_CHAT_DEL_IMG = 0x16;
    public final static int CMD_ACCEPT_DRAW_CHAT = 0x17;
}
