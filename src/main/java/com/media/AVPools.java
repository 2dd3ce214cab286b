/*
 * A plain list of AVUserMedia entries with no added behavior.
 */
package com.media;

import java.util.ArrayList;

public class AVPools extends ArrayList<AVUserMedia> {
}
