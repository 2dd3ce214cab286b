/*
 * Plain list of pages; each DocVo holds one.
 */
package com.renlania.whiteboard;

import java.util.ArrayList;

public class PagesList extends ArrayList<PageVo> {

	private static final long serialVersionUID = 1L;

}
