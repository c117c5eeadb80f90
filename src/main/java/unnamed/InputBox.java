/*
 * Text entry screen that reports its result through MoMoMIDlet.handleCallback as an array of
 * request code 0x63, field index and text. OK sends the typed string, while cancel sends the text
 * the box opened with, so the field gets back its old value. Either command then clears
 * MainCanvas.currentKeys.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputBox extends TextBox implements CommandListener {
	private Command cancelCommand = null;
	private Command okCommand = null;
    // input field index
    private int fieldId ;
    private int requestCode = 0x63;
    // default text, sent back on cancel
    private String defaultText = null;

	public InputBox(String title, String def,int max,int cons,int fieldId) {
		super(title, def, max, cons);
		defaultText = def;
		requestCode = 0x63;
		this.fieldId = fieldId;

		cancelCommand = new Command("取消", Command.BACK, 1);
		okCommand = new Command("确认", Command.OK, 1);
		this.addCommand(cancelCommand);
		this.addCommand(okCommand);
		this.setCommandListener(this);
	}

	/**
	 * Only the two commands added in the constructor are matched; any other command sends no
	 * callback but still clears currentKeys.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			MoMoMIDlet.handleCallback(new Object[] {  new Integer(requestCode), new Integer(fieldId), this.getString() } );
		} else if ( c == cancelCommand ) {
			MoMoMIDlet.handleCallback(new Object[] {  new Integer(requestCode), new Integer(fieldId), defaultText } );
		}
		// 清除掉调用命令按钮的动作
		MainCanvas.currentKeys = 0;
	}
}
