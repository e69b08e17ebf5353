import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

final class NameFieldListener implements ItemStateListener {

	private NameInputScreen owner;

	NameFieldListener(NameInputScreen screen) {
		this.owner = screen;
	}

	public final void itemStateChanged(Item item) {
		if (item == NameInputScreen.getNameField(this.owner)) {
			String fieldText = NameInputScreen.getNameField(this.owner).getString();

			// A Chinese char in a name of four or more chars sets size 4 and the hint and ends the
			// check; else the last char's branch sets the final size and hint.
			for (int i=0; i<fieldText.length(); i++) {
				String ch = fieldText.substring(i, i + 1);

				if(((ch.compareTo("一") >= 0 && ch.compareTo("龥") <= 0) ||
					(ch.compareTo("\ue7c7") >= 0 && ch.compareTo("\ue7f3") <= 0)) &&
					fieldText.length() >= 4 &&
					(ch.compareTo("A") < 0 || ch.compareTo("Z") > 0) &&
					(ch.compareTo("a") < 0 || ch.compareTo("z") > 0)){
					NameInputScreen.getNameField(this.owner).setMaxSize(4);
					NameInputScreen.getHintItem(this.owner).setText("\u65e0\u6cd5\u518d\u8f93\u5165\u5b57\u7b26");
					break;
				}else if (fieldText.length() == 8) {
					NameInputScreen.getNameField(this.owner).setMaxSize(8);
					NameInputScreen.getHintItem(this.owner).setText("\u65e0\u6cd5\u518d\u8f93\u5165\u5b57\u7b26");
				}else{
					NameInputScreen.getNameField(this.owner).setMaxSize(8);
					NameInputScreen.getHintItem(this.owner).setText("");
				}
			}

		}
	}

}
