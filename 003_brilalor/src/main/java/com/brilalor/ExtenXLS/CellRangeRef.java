package com.brilalor.ExtenXLS;

/**
 * A reference to a range of cells, as carried by selection events.
 */
public interface CellRangeRef {
}
