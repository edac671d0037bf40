// Stand-in for Play services' leaderboard score.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore
{
	private final String holderName;
	private final String holderIconUrl;
	private final long rawScore;

	LeaderboardScore(String holderName, String holderIconUrl, long rawScore)
	{
		this.holderName = holderName;
		this.holderIconUrl = holderIconUrl;
		this.rawScore = rawScore;
	}

	public String getScoreHolderDisplayName()
	{
		return holderName;
	}

	public String getScoreHolderIconImageUrl()
	{
		return holderIconUrl;
	}

	public long getRawScore()
	{
		return rawScore;
	}

	/**
	 * Plain digits here, while Play Games formats the score by the leaderboard's settings.
	 */
	public String getDisplayScore()
	{
		return String.valueOf(rawScore);
	}
}
