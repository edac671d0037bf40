// Stand-in for Play services' leaderboard variant: the time span and collection values.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant
{
	int TIME_SPAN_ALL_TIME = 2;
	int COLLECTION_SOCIAL = 1;
}
