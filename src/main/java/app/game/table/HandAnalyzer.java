/*
 * Analyses a card table kept as int vectors: groups of tiles, per-seat hands and a value per card
 * index. findMatch and matchingRanks map a card's rank (card % 13) through ScreenLayout.pairRanks
 * and compare it against group tiles. addTile keeps the groups balanced, and takeCard records
 * cards in a seat's hand in a negative marked form. Only values is set by the constructor, so
 * groups and hands must be assigned before use.
 */
package app.game.table;

import android.util.SparseArray;

import app.layout.ScreenLayout;

import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class HandAnalyzer
{
    public static final int[] allCards = {
        13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25, 26,
        19, 32, 45,
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
        35, 27, 28, 29, 30, 31, 33, 34, 36, 37, 38,
        12, 39, 40, 41, 42, 43, 44, 46, 47, 48, 49, 50, 51
    };
    public Vector<Integer>[] groups;
    public Vector<Integer>[] hands;
    public Vector<Integer> pending;
    public int[] trick;
    public int[] values;
    public Score score;
    public int selected;
    public Random random = new Random();
    /**
     * For example, card 27 has rank 1 and matches if ranks contains 1. An empty ranks array always
     * yields false.
     */
    public static boolean containsRank(int card, int[] ranks)
    {
        int rank = card % 13;
        for (int i = 0; i < ranks.length; ++i)
        {
            if (rank == ranks[i])
            {
                return true;
            }
        }
        return false;
    }

    public int turn;
    /**
     * Scans every tile in every group for one whose rank equals pairRanks of the target's rank. It
     * keeps the candidate with the highest combined value, stores it in partner and returns it, or
     * returns -1 when nothing matches.
     */
    public int findMatch(int targetTile)
    {
        partner = -1;
        boolean hasMatch = false;
        int bestValue = 0;
        for (int i = 0; i < groups.length; ++i)
        {
            Iterator<Integer> iter = groups[i].iterator();
            while (iter.hasNext())
            {
                int candidate = iter.next();
                int targetKind = targetTile % 13;
                if (ScreenLayout.pairRanks[targetKind] == candidate % 13)
                {
                    int value = values[targetTile] + values[candidate];
                    // hasMatch lets the first match win even when its sum is zero or negative.
                    // Later candidates replace it only on a strictly greater sum, so ties keep the
                    // earliest one.
                    if (!hasMatch)
                    {
                        hasMatch = true;
                        bestValue = value;
                        partner = candidate;
                    }
                    else if (value > bestValue)
                    {
                        bestValue = value;
                        partner = candidate;
                    }
                }
            }
        }
        return partner;
    }

    public int[] matchingRanks()
    {
        // Keying by rank removes duplicates, and SparseArray keeps its keys sorted, so the result
        // lists each distinct mapped rank once, in ascending order. Empty groups give an empty
        // array.
        SparseArray<Integer> ranks = new SparseArray<>();
        int i;
        for (i = 0; i < groups.length; ++i)
        {
            Iterator<Integer> iter = groups[i].iterator();
            while (iter.hasNext())
            {
                int tile = iter.next();
                int rank = ScreenLayout.pairRanks[tile % 13];
                ranks.put(rank, rank);
            }
        }
        int[] result = new int[ranks.size()];
        for (i = 0; i < result.length; ++i)
        {
            result[i] = ranks.valueAt(i);
        }
        return result;
    }

    public int partner;
    public void addTile(int tile)
    {
        // Picks the smallest group, taking the lowest index on ties: sizes 3, 2, 2 put the tile in
        // group 1. groups must hold at least one vector.
        int minSize = groups[0].size();
        int target = 0;
        for (int i = 1; i < groups.length; ++i)
        {
            if (groups[i].size() < minSize)
            {
                minSize = groups[i].size();
                target = i;
            }
        }
        groups[target].add(tile);
    }

    public HandAnalyzer(int[] values)
    {
        this.values = values;
    }

    public void takeCard(int card, int seat)
    {
        // Cards are stored as -(1 + card), so card 0 becomes -1 and card 5 becomes -6. Removing an
        // existing copy first leaves at most one per card, and sorting places these negative
        // entries before any non-negative ones.
        int marked = -(1 + card);
        for (int i = 0; i < hands[seat].size(); ++i)
        {
            if (hands[seat].get(i) == marked)
            {
                hands[seat].remove(i);
                break;
            }
        }
        hands[seat].add(marked);
        Collections.sort(hands[seat]);
    }
}
