/*
 * Ranking page from the server, with a separate self_rank value. getList returns ranks as is, so
 * it may be null.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

public class GameRanks extends CollectionBase<GameRank> {
    public List<GameRank> ranks;
    public int self_rank;

    @Override
    public List<GameRank> getList() {
        return ranks;
    }

    /**
     * The after cursor reuses the base index value.
     */
    @Override
    public String getAfter() {
        return getIndex();
    }
}
