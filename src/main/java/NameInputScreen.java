/*
 * Collects a player name on a form: an 8-char text field and a hint, checked when OK is chosen. A
 * valid name is copied into nameBuffer and the display goes back to the game canvas; an invalid
 * one shows an error item with a back command that restores the emptied field. NameFieldListener
 * adjusts the field's limit and hint as the user types.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class NameInputScreen implements CommandListener {

	private Form form;
    private TextField nameField;

	private StringItem errorItem;

	private Command okCommand;
    private Command backCommand;

    private GameMIDlet midlet;

    private GameCanvas returnScreen;

    /**
     * Emptied on every OK and refilled only for a valid name, so after a rejected OK it stays
     * empty.
     */
    private StringBuffer nameBuffer = new StringBuffer();

	private String message;

    private StringItem hintItem;

    private ItemStateListener itemListener = new NameFieldListener(this);


    /**
     * initialName must not be null; only its first 8 chars are kept, matching the field's limit of
     * 8.
     */
    public NameInputScreen(GameMIDlet midlet, GameCanvas returnScreen, String initialName) {
    		this.midlet = midlet;
        this.returnScreen = returnScreen;

        returnScreen.clearKeyFlags();

        this.form = new Form("输入");
        this.nameField = new TextField("姓名：", initialName.substring(0, Math.min(8, initialName.length())), 8, TextField.ANY);

        // shown in place of the text field when the name is rejected
        this.errorItem = new StringItem("", "");

        this.form.append(nameField);

        this.backCommand = new Command("返回", Command.BACK, 1);
        this.okCommand = new Command("确定", Command.OK, 1);

        // Only OK at first; a failed check swaps it for back.
        this.form.addCommand(this.okCommand);
        this.form.setCommandListener(this);

        message = "";

        this.form.setItemStateListener(itemListener);

	 hintItem = new StringItem(" ", "\u8bf7\u8f93\u5165\u89d2\u8272\u7684\u59d3\u540d\u3002");
        this.form.append(this.hintItem);
	}

	public final void show() {
    		Display.getDisplay(this.midlet).setCurrent(this.form);
    }

    public final StringBuffer getName() {
        return this.nameBuffer;
    }

    public final void release() {
    		this.form = null;
    		this.okCommand = null;
    		this.nameField = null;
        this.midlet = null;
        this.returnScreen = null;
    }

	public final void commandAction(Command c, Displayable d) {
		// OK コマンドを選んだ時の処理
    		if (c == this.okCommand) {
    			// A reader holding the same lock never sees the buffer between the clear and the
    			// refill.
    			synchronized (this.nameBuffer) {
    				this.nameBuffer.delete(0, this.nameBuffer.length());
    				boolean valid = true;
    				String name = this.nameField.getString();
    				if(name == null){
    					valid = false;
    				}else if(name.length() == 0){
    					message = "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a";
    					valid = false;
    				}else {
    					// Each char is compared as a one-char string against three ranges: 一 to 龥,
    					// an escaped range, and the ASCII letters; 'Li3' fails at '3', and a digit
    					// or space always fails.
    					for(int i = 0; i < name.length(); i++) {
    						String n = name.substring(i, i + 1);
    						if((n.compareTo("一") >= 0 && n.compareTo("龥") <= 0) ||
    							(n.compareTo("\ue7c7") >= 0 && n.compareTo("\ue7f3") <= 0) ||
    							(n.compareTo("A") >= 0 && n.compareTo("Z") <= 0) ||
    							(n.compareTo("a") >= 0 && n.compareTo("z") <= 0)){
    							continue;
    						}else{
    							message = "\u59d3\u540d\u5305\u542b\u975e\u6cd5\u5b57\u7b26";
    							valid = false;
    							break;
    						}
    					}
    				}
    				if(!valid) {
                		// The error view replaces the field and hint with errorItem; the field
                		// keeps its text until back clears it.
                		this.form.removeCommand(this.okCommand);
                		this.form.addCommand(this.backCommand);
                		errorItem.setText(message);
                		this.form.deleteAll();
                		this.form.append(this.errorItem);

    				}else{
                		// getName now returns the accepted name.
                		this.nameBuffer.append(this.nameField.getString());
                		Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
    				}
    			}
        } else if (c == this.backCommand) {
            // Back restores field then hint, in the constructor's order, with the field empty.
            this.form.removeCommand(this.backCommand);
            this.form.addCommand(this.okCommand);
            this.nameField.setString("");

            // 表示項目を更新
            this.form.deleteAll();
            this.form.append(this.nameField);
            this.form.append(this.hintItem);
        }
    }

    /**
     * Static accessors let NameFieldListener reach the field and hint.
     */
    static TextField getNameField(NameInputScreen screen) {
        return screen.nameField;
    }

    static StringItem getHintItem(NameInputScreen screen) {
        return screen.hintItem;
    }

}
