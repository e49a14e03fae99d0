package com.selvarix.happyskate.model;

import java.util.List;

/**
 * Reply of /rank/day|week|month|love; mine is null when the caller has no entry.
 */
public class RankingResq {
	private List<Ranking> rankings;
	private Ranking mine;

	public List<Ranking> getRankings() {
		return rankings;
	}
	public void setRankings(List<Ranking> rankings) {
		this.rankings = rankings;
	}
	public Ranking getMine() {
		return mine;
	}
	public void setMine(Ranking mine) {
		this.mine = mine;
	}
}
