package brivimex;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain text document that holds at most a given number of characters; text past it is cut off.
 */
public class LimitedDocument extends PlainDocument {

	private int limit;

	public LimitedDocument(int limit)
	{
		this.limit = limit;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if(str == null)
			return;
		// Room left: with limit 10 and 8 characters held, "abcd" goes in as "ab"; with no room the
		// insert is dropped without error.
		int room = limit - getLength();
		if(room > 0)
			super.insertString(offs, str.length() > room ? str.substring(0, room) : str, a);
	}
}
