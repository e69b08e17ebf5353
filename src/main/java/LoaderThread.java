/**
 * Thread body that calls the owner's onActivated, then saves and sets state 3 on success, or
 * stores a status message and sets state 4; either way it clears the worker and sets bar offsets
 * 3, 0.
 */
final class LoaderThread extends Thread {

	private ActivationScreen owner;

	LoaderThread(ActivationScreen screen) {
		this.owner = screen;
	}

	public final void run() {


		if (this.owner.onActivated()) {

            ActivationScreen.saveRecord();
            ActivationScreen.setState(this.owner, 3);

		} else {

            ActivationScreen.setMessage(this.owner, ActivationScreen.decodeWord(this.owner, ActivationScreen.getStatusText(this.owner)));
            ActivationScreen.setState(this.owner, 4);
		}

        ActivationScreen.clearWorker(this.owner, null);
        this.owner.setBarOffsets(3, 0);

	}

}
