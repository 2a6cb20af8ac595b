package com.valvodex.generic.model;

import java.util.ArrayList;

/**
 * The blocks of a board, in the order they were added.
 */
public class GenModelBlocksMap<T> extends ArrayList<T> {
}
