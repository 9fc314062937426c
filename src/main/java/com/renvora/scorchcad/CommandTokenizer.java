package com.renvora.scorchcad;

import android.widget.MultiAutoCompleteTextView;

public class CommandTokenizer implements MultiAutoCompleteTextView.Tokenizer
{
	/**
	 * This function finds where a word ends: at the next space or at the end of the text.
	 */
	@Override
	public int findTokenEnd(CharSequence text, int current)
	{
		// Only a space ends a token here. findTokenStart also stops at brackets and line breaks.
		int i = current;
		int len = text.length();
		
		while (i < len) 
		{
			if ((text.charAt(i) == ' ')) 
			{
				break;
			} 
			else 
			{
				i++;
			}
		}
		
		return i;
	}

	/**
	 * This function finds where a word starts.
	 */
	@Override
	public int findTokenStart(CharSequence text, int current)
	{
		// Walks back to just after a space, line break, ';', '{', '}', '(' or ')'. For "cube(10"
		// with the cursor at the end, the start is 5.
		int i = current;

		while (i > 0 &&
				text.charAt(i - 1) != ' ' && text.charAt(i - 1) != '\n' && text.charAt(i - 1) != '\r' &&
				text.charAt(i - 1) != ';' && text.charAt(i - 1) != '{' && text.charAt(i - 1) != '}' &&
				text.charAt(i - 1) != ')' && text.charAt(i - 1) != '(')
			i--;

		while (i < current &&
				(text.charAt(i) == ' '))
			i++;
		
		return i;
	}

	/**
	 * Called when the auto complete box closes; appends a space to the chosen text.
	 */
	@Override
	public CharSequence terminateToken(CharSequence text)
	{
		int i = text.length();

		while (i > 0 && text.charAt(i - 1) == ' ') 
		{
			i--;
		}
		
		if (i > 0 && text.charAt(i - 1) == ' ') 
		{
			return text;
		} 
		else 
		{
			return text + " ";
		}
	}

}
