/*
 * Computes the differences between two arrays. diff_2 first fills a longest-common-subsequence
 * length table from the ends backward. It then walks both arrays forward: equal elements are
 * skipped, and each unequal run is extended by the table until the next match, giving one change.
 * The table takes (n+1)×(m+1) ints.
 */
package voss.configurator.util;

/**
 * 2 つの列の差分。最長共通部分列から、削除・挿入の組(change)の連結リストを作る。
 */
public class Diff {

    /**
     * 差分の 1 か所。line0 から deleted 個が削除され、line1 から inserted 個が挿入された。
     */
    public static class change {
        /** 次の change。最後は null。 */
        public change link;

        public final int line0;

        public final int line1;

        public final int deleted;

        public final int inserted;

        public change(int line0, int line1, int deleted, int inserted, change old) {
            this.line0 = line0;
            this.line1 = line1;
            this.deleted = deleted;
            this.inserted = inserted;
            this.link = old;
        }
    }

    private final Object[] a_;

    private final Object[] b_;

    public Diff(Object[] a, Object[] b) {
        a_ = a;
        b_ = b;
    }

    /**
     * @param reverse true なら先頭から末尾の順、false なら末尾から先頭の順の連結リスト
     * @return 最初の change。差分がなければ null。
     */
    public change diff_2(boolean reverse) {
        int n = a_.length;
        // If one array is empty, the whole other array becomes a single change; if both are empty,
        // the result is null.
        int m = b_.length;
        // lcs[i][j]: a_[i..] と b_[j..] の最長共通部分列の長さ
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                // Row n and column m stay 0 as the base case, and each cell needs the cells below
                // and to the right, hence the reversed loops.
                lcs[i][j] = equals(a_[i], b_[j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        change first = null;
        change last = null;
        int i = 0;
        int j = 0;
        while (i < n || j < m) {
            if (i < n && j < m && equals(a_[i], b_[j])) {
                i++;
                j++;
                continue;
            }
            int i0 = i;
            int j0 = j;
            // Extends the current run until the next pair of equal elements or the end of both
            // arrays.
            while ((i < n || j < m) && !(i < n && j < m && equals(a_[i], b_[j]))) {
                // Deleting from a is chosen when b is used up, or when it keeps at least as long a
                // common subsequence; ties prefer deletion.
                if (j >= m || (i < n && lcs[i + 1][j] >= lcs[i][j + 1])) {
                    i++;
                } else {
                    j++;
                }
            }
            if (reverse) {
                // Example: a = [x,y,z] and b = [x,w,z]. At i=1, j=1 the table ties at 1, so y is
                // deleted (i=2). z against w is unequal and lcs[3][1]=0 < lcs[2][2]=1, so w is
                // inserted (j=2). The result is change(1,1,1,1).
                change c = new change(i0, j0, i - i0, j - j0, null);
                if (last == null) {
                    first = c;
                } else {
                    last.link = c;
                }
                last = c;
            } else {
                // Prepending gives the list from the last change to the first.
                first = new change(i0, j0, i - i0, j - j0, first);
            }
        }
        return first;
    }

    private static boolean equals(Object x, Object y) {
        // Null-safe equality: null matches only null.
        return x == null ? y == null : x.equals(y);
    }
}
