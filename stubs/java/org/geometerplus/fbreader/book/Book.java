/*
 * Stand-in for the FBReader library's Book (the reader engine is not part of this project). The
 * app keeps its books as ShelfBookColligate; the engine's book record holds nothing here.
 */
package org.geometerplus.fbreader.book;

public class Book {
}
