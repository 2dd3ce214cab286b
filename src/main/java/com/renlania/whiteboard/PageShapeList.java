/*
 * Plain list of shapes; each DocVo holds one for its pages.
 */
package com.renlania.whiteboard;

import java.util.ArrayList;

public class PageShapeList extends ArrayList<PageShape> {

	private static final long serialVersionUID = 1L;
	
}
