package com.evlebex.lakelegendsfree;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class PartitionTest {

	@Test
	public void worldWiderThanTallKeepsEachCellApart() {
		// ten cells a row, five rows
		Partition<String> grid = new Partition<String>(100, 100, -500, -250, 500, 250);
		// the last cell of the first row and the middle of the second
		assertNotSame(grid.GetPartitionObjects(450, -250), grid.GetPartitionObjects(-50, -150));
	}
}
