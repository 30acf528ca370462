/*
 * Produces smooth four-dimensional gradient noise. InitNoise fills the shared permut table with
 * random bytes and must run before Noise. Noise finds the unit cell around (a, b, c, d) and hashes
 * each of its 16 corners through permut via Indice to pick one of the 32 gradient rows. It takes
 * the dot product of that gradient with the offset from the corner, then blends the 16 values with
 * quintic Spline5 weights through nested Linear calls. All state is static, so every caller shares
 * one table.
 */
package com.evlebex.lakelegendsfree;

public class Noise {
    /**
     * Serves both as the mask that keeps table indices in 0..255 and, plus one, as the table size
     * of 256.
     */
    static int MOD = 255;

    /**
     * Filled by InitNoise; until then every entry is 0.
     */
    static int[] permut = new int[MOD + 1];
    /**
     * Each of the 32 rows has exactly one zero and three entries of plus or minus one, so the & 31
     * in Indice can select any row.
     */
    static int[][] gradient = new int[][]{
            {1, 1, 1, 0},
            {1, 1, 0, 1},
            {1, 0, 1, 1},
            {0, 1, 1, 1},
            {1, 1, -1, 0},
            {1, 1, 0, -1},
            {1, 0, 1, -1},
            {0, 1, 1, -1},
            {1, -1, 1, 0},
            {1, -1, 0, 1},
            {1, 0, -1, 1},
            {0, 1, -1, 1},
            {1, -1, -1, 0},
            {1, -1, 0, -1},
            {1, 0, -1, -1},
            {0, 1, -1, -1},
            {-1, 1, 1, 0},
            {-1, 1, 0, 1},
            {-1, 0, 1, 1},
            {0, -1, 1, 1},
            {-1, 1, -1, 0},
            {-1, 1, 0, -1},
            {-1, 0, 1, -1},
            {0, -1, 1, -1},
            {-1, -1, 1, 0},
            {-1, -1, 0, 1},
            {-1, 0, -1, 1},
            {0, -1, -1, 1},
            {-1, -1, -1, 0},
            {-1, -1, 0, -1},
            {-1, 0, -1, -1},
            {0, -1, -1, -1}
    };

    static void InitNoise() {
        // Init permut (list of random values between 0 and 255)
        for (int d = 0; d < MOD + 1; ) {
            // The random value is cast to int and masked to 0..255, so entries can repeat; the
            // table is not a true permutation of 0..255.
            permut[d++] = ((int) Globals.RandRange(0, 32767)) & MOD;
        }
    }

    static int Indice(int l, int k, int j, int i) {
        // Hashes the four lattice coordinates by nesting lookups: l is masked first, each later
        // coordinate is added to the previous lookup and masked again, and the final & 31 picks a
        // gradient row. The mask also wraps negatives, e.g. l = -1 gives index 255. Noise passes
        // the a-cell as l.
        return permut[(permut[(permut[(permut[(MOD & l)] + k) & MOD] + j) & MOD] + i) & MOD] & 31;
    }

    static float Prod(float a, float b) {
        // Multiplies a by the sign of b, which equals a * b because gradient entries are only -1,
        // 0 or 1.
        return b > 0 ? a : (b < 0 ? -a : 0);

    }

    static float Dot_prod(float x1, float x2, float y1, float y2, float z1, float z2, float t1, float t2) {
        return Prod(x1, x2) + Prod(y1, y2) + Prod(z1, z2) + Prod(t1, t2);
    }

    static float Spline5(float state) {
        float sqr = state * state;
        // Evaluates 6t^5 - 15t^4 + 10t^3 in factored form. It maps 0 to 0 and 1 to 1, and 0.5 to
        // 0.125 * 4 = 0.5, with zero slope at both ends.
        return state * sqr * ((6 * sqr) - (15 * state) + 10);
    }

    static float Linear(float start, float end, float state) {
        // Returns start at state 0 and end at state 1.
        return ((end - start) * state) + start;

    }

    static float Noise(float a, float b, float c, float d) {

        // Gives the lower cell corner per axis: positive values truncate, and the others are
        // shifted down by one first. Examples: a = 2.7 gives 2, a = -1.3 gives (int) -2.3 = -2,
        // and a = 0 gives -1 with offset x0 = 1.
        int i1 = (int) (a > 0 ? a : a - 1), j1 = (int) (b > 0 ? b : b - 1), k1 = (int) (c > 0 ? c : c - 1), l1 = (int) (d > 0 ? d : d - 1);
        int i2 = i1 + 1, j2 = j1 + 1, k2 = k1 + 1, l2 = l1 + 1;

        // Calculate indices
        int i0000, i0001, i0011, i0111, i0110, i0100, i0010, i0101, i1000, i1100, i1110, i1111, i1010, i1001, i1101, i1011;
        // The digits of each name give the corner: the first digit selects i1 or i2, then j, k and
        // l in order.
        i0000 = Indice(i1, j1, k1, l1);
        i0001 = Indice(i1, j1, k1, l2);
        i0011 = Indice(i1, j1, k2, l2);
        i0111 = Indice(i1, j2, k2, l2);
        i0110 = Indice(i1, j2, k2, l1);
        i0100 = Indice(i1, j2, k1, l1);
        i0010 = Indice(i1, j1, k2, l1);
        i0101 = Indice(i1, j2, k1, l2);
        i1000 = Indice(i2, j1, k1, l1);
        i1100 = Indice(i2, j2, k1, l1);
        i1110 = Indice(i2, j2, k2, l1);
        i1111 = Indice(i2, j2, k2, l2);
        i1010 = Indice(i2, j1, k2, l1);
        i1001 = Indice(i2, j1, k1, l2);
        i1101 = Indice(i2, j2, k1, l2);
        i1011 = Indice(i2, j1, k2, l2);

        // Calculate offsets
        float x0 = a - i1, x1 = a - i2, y0 = b - j1, y1 = b - j2, z0 = c - k1, z1 = c - k2, t0 = d - l1, t1 = d - l2;

        // Dot products
        float b0000, b0001, b0011, b0111, b0110, b0100, b0010, b0101, b1000, b1100, b1110, b1111, b1010, b1001, b1101, b1011;
        // x0..t0 are offsets from the lower corners and x1..t1 from the upper ones, chosen per
        // axis to match the corner's digits.
        b0000 = Dot_prod(x0, gradient[i0000][0], y0, gradient[i0000][1], z0, gradient[i0000][2], t0, gradient[i0000][3]);
        b0001 = Dot_prod(x0, gradient[i0001][0], y0, gradient[i0001][1], z0, gradient[i0001][2], t1, gradient[i0001][3]);
        b0011 = Dot_prod(x0, gradient[i0011][0], y0, gradient[i0011][1], z1, gradient[i0011][2], t1, gradient[i0011][3]);
        b0111 = Dot_prod(x0, gradient[i0111][0], y1, gradient[i0111][1], z1, gradient[i0111][2], t1, gradient[i0111][3]);
        b0110 = Dot_prod(x0, gradient[i0110][0], y1, gradient[i0110][1], z1, gradient[i0110][2], t0, gradient[i0110][3]);
        b0100 = Dot_prod(x0, gradient[i0100][0], y1, gradient[i0100][1], z0, gradient[i0100][2], t0, gradient[i0100][3]);
        b0010 = Dot_prod(x0, gradient[i0010][0], y0, gradient[i0010][1], z1, gradient[i0010][2], t0, gradient[i0010][3]);
        b0101 = Dot_prod(x0, gradient[i0101][0], y1, gradient[i0101][1], z0, gradient[i0101][2], t1, gradient[i0101][3]);
        b1000 = Dot_prod(x1, gradient[i1000][0], y0, gradient[i1000][1], z0, gradient[i1000][2], t0, gradient[i1000][3]);
        b1100 = Dot_prod(x1, gradient[i1100][0], y1, gradient[i1100][1], z0, gradient[i1100][2], t0, gradient[i1100][3]);
        b1110 = Dot_prod(x1, gradient[i1110][0], y1, gradient[i1110][1], z1, gradient[i1110][2], t0, gradient[i1110][3]);
        b1111 = Dot_prod(x1, gradient[i1111][0], y1, gradient[i1111][1], z1, gradient[i1111][2], t1, gradient[i1111][3]);
        b1010 = Dot_prod(x1, gradient[i1010][0], y0, gradient[i1010][1], z1, gradient[i1010][2], t0, gradient[i1010][3]);
        b1001 = Dot_prod(x1, gradient[i1001][0], y0, gradient[i1001][1], z0, gradient[i1001][2], t1, gradient[i1001][3]);
        b1101 = Dot_prod(x1, gradient[i1101][0], y1, gradient[i1101][1], z0, gradient[i1101][2], t1, gradient[i1101][3]);
        b1011 = Dot_prod(x1, gradient[i1011][0], y0, gradient[i1011][1], z1, gradient[i1011][2], t1, gradient[i1011][3]);

        // Interpolation coefficients
        float idx = Spline5(x0), idy = Spline5(y0), idz = Spline5(z0), idt = Spline5(t0);

        // Interpolation
        float b111 = Linear(b1110, b1111, idt);
        // Blending runs along the fourth axis first, pairing corners that differ only in the last
        // digit, then along z, y and finally x, halving the count each step: 16, 8, 4, 2, 1.
        float b110 = Linear(b1100, b1101, idt);
        float b101 = Linear(b1010, b1011, idt);
        float b100 = Linear(b1000, b1001, idt);
        float b011 = Linear(b0110, b0111, idt);
        float b010 = Linear(b0100, b0101, idt);
        float b001 = Linear(b0010, b0011, idt);
        float b000 = Linear(b0000, b0001, idt);
        float b11 = Linear(b110, b111, idz);
        float b10 = Linear(b100, b101, idz);
        float b01 = Linear(b010, b011, idz);
        float b00 = Linear(b000, b001, idz);
        float b1 = Linear(b10, b11, idy);
        float b0 = Linear(b00, b01, idy);

        // Because idx comes from x0, the result equals b0 when a lies on the lower corner.
        return Linear(b0, b1, idx);
    }

}
