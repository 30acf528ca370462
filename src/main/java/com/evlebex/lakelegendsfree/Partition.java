/*
 * Buckets objects of type T into a uniform grid of ArrayList cells laid over a rectangular world,
 * for neighbourhood lookups. The constructor sizes the grid and creates every cell, and m_cells is
 * public for callers to fill. Lookups shift world coordinates by worldLeft and worldTop so the
 * left/top edge maps to cell 0. They return either one cell or the 3x3 block around a point,
 * substituting a shared empty list outside the grid.
 */
package com.evlebex.lakelegendsfree;

import android.util.FloatMath;

import java.util.ArrayList;

public class Partition <T> {
    public ArrayList<T>[] m_cells;
    public ArrayList<T>[] m_nearCells = new ArrayList[9];
    public float partitionWidth, partitionHeight;
    public float worldWidth, worldHeight;
    public int cellsPerRow, cellsPerCol;
    public float worldLeft, worldTop;
    private ArrayList<T> emptyList;

    public Partition (float partition_width, float partition_height, float world_left, float world_top, float world_right, float world_bottom) {
        emptyList = new ArrayList<T>(0);

        partitionWidth = partition_width;
        partitionHeight = partition_height;

        // Adding absolute values spans the world when left and top are negative and right and
        // bottom are positive. For example, left -500 and right 500 give a width of 1000, and a
        // cell width of 100 then gives 10 cells per row.
        worldWidth = Math.abs(world_left) + Math.abs(world_right);
        worldHeight = Math.abs(world_top) + Math.abs(world_bottom);

        // cellsPerRow comes from the width and is used as the row stride in the flat index.
        cellsPerRow = (int)FloatMath.ceil(worldWidth / partition_width);
        cellsPerCol = (int)FloatMath.ceil(worldHeight / partition_height);

        // Offsets added to query coordinates: with left = -500, x = -450 maps to 50, which is
        // column 0.
        worldLeft = Math.abs(world_left);
        worldTop = Math.abs(world_top);

        int numCells = cellsPerRow * cellsPerCol;
        m_cells = new ArrayList[numCells];

        for (int i=0;i<numCells;i++) {
            m_cells[i] = new ArrayList<T>();
        }
    }

    public ArrayList<T> GetPartitionObjects(float x, float y) {
        float left = worldLeft + x;
        float top = worldTop + y;

        int x1 = (int)FloatMath.floor(left / partitionWidth);
        int y1 = (int)FloatMath.floor(top / partitionHeight);

        // Row-major flat index. Only the total index is bounds-checked, so a point falls back to
        // emptyList only when it lands outside the whole array.
        int i = x1 + (cellsPerRow * y1);
        if (i >= 0 && i < m_cells.length)
            return m_cells[i];
        else
            return emptyList;
    }

    public ArrayList<T>[] GetPartitionObjectsAround(float x, float y) {
        int c = 0;

        float left = worldLeft + x;
        float top = worldTop + y;

        int x1 = (int)FloatMath.floor(left / partitionWidth);
        int y1 = (int)FloatMath.floor(top / partitionHeight);

        for (int j=x1-1; j<=x1+1; j++) {
            for (int k=y1-1; k<=y1+1; k++) {
                int i = j + (cellsPerRow * k);
                // Checking column j separately stops a point at a row edge from pulling in cells
                // from the far end of the adjacent row.
                if (j >= 0 && j < cellsPerRow && i >= 0 && i < m_cells.length)
                    m_nearCells[c] = m_cells[i];
                else
                    m_nearCells[c] = emptyList;

                c++;
            }
        }

        // The same 9-element array is refilled on every call, so callers must finish with it
        // before calling again. The point's own cell is at index 4, since c = (j - x1 + 1) * 3 +
        // (k - y1 + 1).
        return m_nearCells;
    }
}
