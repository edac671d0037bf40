// Stand-in for Play services' leaderboards: each player's best score, name and icon on each board.
package com.google.android.gms.games.leaderboard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards
{
	private final Map<String, Map<String, LeaderboardScore>> boards = new HashMap<>();

	public interface LoadScoresResult
	{
		LeaderboardScoreBuffer getScores();
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		client.getAccount();
		return new Intent("VIEW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		client.getAccount();
		return new Intent("VIEW_LEADERBOARDS").putExtra("leaderboard_id", leaderboardId);
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		Account account = client.getAccount();
		AccountManager manager = AccountManager.get(client.getContext());
		Map<String, LeaderboardScore> board = boards.computeIfAbsent(leaderboardId, id -> new HashMap<>());
		LeaderboardScore best = board.get(account.name);
		// Only a higher score replaces the best, while Play Games can also rank boards where lower
		// is better.
		if(best == null || best.getRawScore() < score)
		{
			board.put(account.name, new LeaderboardScore(manager.getUserData(account, "display_name"), manager.getUserData(account, "image_url"), score));
		}
	}

	/**
	 * The span and collection are ignored, and every kept score is ranked, unlike Play Games,
	 * which filters by both.
	 */
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults)
	{
		client.getAccount();
		List<LeaderboardScore> scores = new ArrayList<>(boards.getOrDefault(leaderboardId, new HashMap<>()).values());
		scores.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
		LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(scores.subList(0, Math.min(maxResults, scores.size())));
		return new PendingResult<LoadScoresResult>(() -> buffer);
	}
}
