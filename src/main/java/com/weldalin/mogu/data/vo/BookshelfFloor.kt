/*
 * A bookshelf list entry type that carries no data of its own.
 */
package com.weldalin.mogu.data.vo

class BookshelfFloor : Vo
