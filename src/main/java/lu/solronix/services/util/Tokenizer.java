/*
 * Splits a string on a delimiter of any length and keeps the empty tokens between adjacent
 * delimiters. A read position and a token counter are shared by nextToken, hasMoreTokens and
 * countTokens.
 */
package lu.solronix.services.util;

import java.util.NoSuchElementException;

	public class Tokenizer {
	
		private String data;
		private String delimiter; // delimiteur de chaine de caracteres
		private int currentPosition; // position actuelle dans la chaine de caracteres
		private int cursor; // nombre de tokens deja lus
		private int maxPosition; // longueur de la chaine de caracteres
		private int delimSize; // taille du delimiteur (peut etre > 1)
	
		public Tokenizer(String aData, String aDelimiter) {
			data = aData;
			delimiter = aDelimiter;
			currentPosition = 0;
			cursor = 0;
			maxPosition = data.length();
			delimSize = delimiter.length();
		}
		
		public int cursor() {
			return cursor ;
		}
	
		/**
		 * Counts every token from the start, not only those left, by rescanning this instance and
		 * then restoring position and cursor.
		 */
		public int countTokens() {
			int    count = 0;
			int    old_cur_pos = currentPosition;
			int    old_cursor = cursor;
			
			currentPosition=0;
			while (hasMoreTokens()) {
				count++; nextToken();
			}
			currentPosition=old_cur_pos;
			cursor=old_cursor;
			return count;
		}
	
		public boolean hasMoreTokens() {
			// Using <= rather than < makes a delimiter at the very end yield a final empty token:
			// "a,b," split on "," gives "a", "b" and "".
			return (currentPosition <= maxPosition);
		}
	
		public static void main(String[] args) {
			Tokenizer gt = new Tokenizer("Voila un lalalala lala testla", "la");
			while (gt.hasMoreTokens()) {
				System.out.println("<" + gt.nextToken() + ">");
			}
		}
	
		public String nextToken() {
			if (currentPosition>maxPosition) {
				throw new NoSuchElementException();
			}
			int    start = currentPosition;
			currentPosition = data.indexOf(delimiter, currentPosition);
			cursor++;
			if (currentPosition == -1) 
			{
				// maxPosition+1 makes hasMoreTokens false once this last token is returned.
				currentPosition = maxPosition+1;
				try
				{
					return data.substring(start);
				}
				catch(IndexOutOfBoundsException e)
				{
				  return "";
				}
			} else if (currentPosition == start) 
			{
				skipDelimiter();
				return "";
			}
			String result = data.substring(start, currentPosition);
			skipDelimiter();
			return result;
		}
	
		/**
		 * Moves past the delimiter found by nextToken, so the next read starts just after it.
		 */
		private void skipDelimiter() {
			try {
				if (data.startsWith(delimiter, currentPosition)) {
					currentPosition += delimSize;
				}
			} catch (Exception e) {
				currentPosition = maxPosition;
			}
		}
	}
