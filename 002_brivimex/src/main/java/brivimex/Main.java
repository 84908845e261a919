package brivimex;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Starts Comstat3000: creates the HMenu window on the Swing thread.
 */
public class Main {

	public static void main(String[] args)
	{
		// Swing components must be built on the event thread, not on the main thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					new HMenu();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
