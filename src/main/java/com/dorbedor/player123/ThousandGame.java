/*
 * Keeps each player's running point total in a map keyed by player id, seeded with zero by
 * PrepareGame, which must run before points are read or added. An inner auction tracks whose turn
 * it is and the current bid. StartNewRound builds a RoundScores from the auction's state. That
 * object counts figures and marriages for the round, and its UpdateScores pushes each player's
 * round score into the totals through AddPoints. SetTopBet sets the bidder and bid, so that player
 * gains or loses the bid instead of their raw score. Save writes the totals keyed by player name.
 */
package com.dorbedor.player123;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThousandGame extends CardGame {
	/**
	 * GetPoints unboxes the value straight away, so an id that PreparePlayers never added throws
	 * NullPointerException.
	 */
	private Map<Integer, Integer> playerPointsCollectionMap = new HashMap<Integer,Integer>();
	private ThousandAuction auction;
	private RoundScores roundScores;
	private int topBet;
	private int topBetter;
	private List<Integer> playersDropped;
	
	public ThousandGame() {
		super(GamesManager.GameType.thousand);
	}
	
	@Override
	public int GetMaxPlayers() { return 4; }

	@Override
	public int GetMinPlayers() { return 2; }

	@Override
	public void PrepareGame() {
		PreparePlayers();
	}
	
	@Override
	public boolean Save(String filename) {
		GameStore store = new GameStore(GamesManager.GameType.thousand, filename);
		for(Map.Entry<Integer,Integer> entry :  playerPointsCollectionMap.entrySet()) {
			// Ids are turned into names through GamesManager at save time.
			store.classification.put(GamesManager.Instance().GetPlayer(entry.getKey()).GetName(), entry.getValue());
		}
		return Utils.SaveGame(store);
	}
	
	private void PreparePlayers() {
		List<Player> players = GamesManager.Instance().GetCurrentGame().GetPlayers();
		for(Player player  : players)
			playerPointsCollectionMap.put(player.GetId(), 0);
		
		// Bidding opens at seat 0 of the list that GetPlayersFromCurrent returns.
		auction = new ThousandAuction(GetPlayersFromCurrent(), 0);
		playersDropped = new ArrayList<Integer>();
	}
	
	public int GetPoints(int id) {
		return playerPointsCollectionMap.get(id);
	}
	
	/**
	 * For the bidder outside a drop, the raw value only decides success. With topBet 120, a value
	 * of 130 adds 120 and a value of 110 subtracts 120. Every other player, and everyone in a
	 * drop, gets the value added as is.
	 */
	public void AddPoints(int id, int value, boolean playerDropped) {
		int pointsBefore = GetPoints(id);
		int pointsAfter = 0;
		
		if(id == topBetter && !playerDropped) {
			if(value >= topBet)
				pointsAfter = pointsBefore + topBet;
			else
				pointsAfter = pointsBefore - topBet;
		} else 
			pointsAfter = pointsBefore + value;
		
		playerPointsCollectionMap.put(id, pointsAfter);
	}
	
	public void SetTopBet(int topBet, int topBetter) {
		this.topBet = topBet;
		this.topBetter = topBetter;
	}

	public void StartNewRound() {
		// The seat before the auction's opener is the player on hold, and the current top bidder
		// becomes the betting player.
		roundScores = new RoundScores(auction.GetWaitingPlayerId(), auction.GetTopBetter());
	}
	
	/**
	 * Several players can pass 1000 in the same update, so every such id is returned.
	 */
	public List<Integer> GetPlayersWon() { 
		List<Integer> playersWon = new ArrayList<Integer>();
		
		for(Map.Entry<Integer, Integer> entry : playerPointsCollectionMap.entrySet()) {
			if(entry.getValue() >= 1000)
				playersWon.add(entry.getKey());
		}
			
		return playersWon;
	}
	
	public ThousandAuction GetAuction() { return auction; }
	
	public void AddPlayerDropped(int playerId) { playersDropped.add(playerId); }
	
	public boolean IsPlayerDropped(int playerId) { return playersDropped.contains(playerId); }
	
	public RoundScores GetRoundScores() { return roundScores; }
	
	public enum Figures {
		nine,
		ten,
		jack,
		queen,
		king,
		ace
	}
	
	public enum Marriages { 
		hearts,
		diamonds,
		clubs,
		spades
	}
	
	class RoundScores {
		private int onHoldPlayer, bettingPlayer; 
		/**
		 * Round score per player id, seeded with 0 for each player of the current game; AddScore
		 * overwrites the entry rather than accumulating.
		 */
		private Map<Integer, Integer> player2score = new HashMap<Integer, Integer>();
		/**
		 * -1 means nobody dropped, and UpdateScores checks for a value of 0 or more.
		 */
		private int droppedPlayer;
		private int aces, kings, queens, jacks, tens, nines;
		private boolean modifiedByHand;
		private List<Integer> playersWon;
		boolean heartsMarriage = false;
		boolean diamondsMarriage = false;
		boolean clubsMarriage = false;
		boolean spadesMarriage = false;
		private ThousandGame game;
		
		public RoundScores(int onHoldPlayer, int bettingPlayer) {
			this.onHoldPlayer = onHoldPlayer;
			this.bettingPlayer = bettingPlayer;
			
			this.game = (ThousandGame) GamesManager.Instance().GetCurrentGame();
			if(game != null)
				for(Player player : game.GetPlayers())
					this.player2score.put(player.GetId(), 0);
			
			droppedPlayer = -1;
			aces = 0;
			kings = 0;
			queens = 0;
			jacks = 0;
			tens = 0;
			nines = 0;
			heartsMarriage = false;
			diamondsMarriage = false;
			clubsMarriage = false;
			spadesMarriage = false;
			modifiedByHand = false;
		}
		
		/**
		 * Rounds to the nearest ten, with a last digit of 5 going down: 87 gives 90, 85 gives 80
		 * and 84 gives 80.
		 */
		int roundToTen(int val) {
		    int last_digit = val % 10;
		    if (last_digit > 5) {
		        //round up
		        val += (10 - last_digit);
		    } else {
		        //round down
		        val -= last_digit;
		    }
		    return val;
		}
		
		public void AddScore(int id, int value) {
			// The betting player's score stays exact because AddPoints only compares it with the
			// bid.
			if(id != bettingPlayer)
				value = roundToTen(value);
			player2score.put(id, value);
		}
		
		public int GetFigureCount(Figures figure) {
			int count = 0;
			switch(figure) {
			case ace:
				count = aces;
				break;
			case king:
				count = kings;
				break;
			case queen:
				count = queens;
				break;
			case jack:
				count = jacks;
				break;
			case ten:
				count = tens;
				break;
			case nine:
				count = nines;
				break;
			default:
				break;
			}
			
			return count;
		}
		
		/**
		 * Counts stay within 0 to 4. This method and DecreaseFigures return false and leave the
		 * count unchanged instead of going past either end.
		 */
		public boolean IncreaseFigures(Figures figure) {
			switch(figure) {
			case ace:
				if(aces < 4) {
					aces++;
					return true;
				}
				break;
			case king:
				if(kings < 4) {
					kings++;
					return true;
				}
				break;
			case queen:
				if(queens < 4) {
					queens++;
					return true;
				}
				break;
			case jack:
				if(jacks < 4) {
					jacks++;
					return true;
				}
				break;
			case ten:
				if(tens < 4) {
					tens++;
					return true;
				}
				break;
			case nine:
				if(nines < 4) {
					nines++;
					return true;
				}
				break;
			default:
				break;
			}
			
			return false;
		}

		public boolean DecreaseFigures(Figures figure) {
			switch(figure) {
			case ace:
				if(aces > 0) {
					aces--;
					return true;
				}
				break;
			case king:
				if(kings > 0) {
					kings--;
					return true;
				}
				break;
			case queen:
				if(queens > 0) {
					queens--;
					return true;
				}
				break;
			case jack:
				if(jacks > 0) {
					jacks--;
					return true;
				}
				break;
			case ten:
				if(tens > 0) {
					tens--;
					return true;
				}
				break;
			case nine:
				if(nines > 0) {
					nines--;
					return true;
				}
				break;
			default:
				break;
			}
			
			return false;
		}
		
		public int GetRoundPointsLeft() {
			// With every count at 4 the sum is 4*(11+4+3+2+10)=120, so this reaches 0. Two aces
			// and a ten sum to 32 and leave 88.
			return 120 - calcRoundSum();
		}
		
		private int calcRoundSum() {
			return aces * 11 + kings * 4 + queens * 3 + jacks * 2 + tens * 10 + nines * 0;
		}
		
		public void SetModifiedByHand(boolean isModified) 
		{
			this.modifiedByHand = isModified;
		}
		
		public boolean GetModifiedByHand() { return this.modifiedByHand; }

		public void SetWasMarriage(Marriages marriage, boolean state) {
			switch(marriage) {
			case hearts:
				heartsMarriage = state;
				break;
			case clubs:
				clubsMarriage = state;
				break;
			case diamonds:
				diamondsMarriage = state;
				break;
			case spades:
				spadesMarriage = state;
				break;
			}			
		}
		
		public void ClearMarriages() {
			heartsMarriage = diamondsMarriage = clubsMarriage = spadesMarriage = false;
		}
		
		public boolean GetWasMarriage(Marriages marriage) {
			switch(marriage) {
			case hearts:
				return heartsMarriage;
			case clubs:
				return clubsMarriage;
			case diamonds:
				return diamondsMarriage;
			case spades:
				return spadesMarriage;
			}		
			return false;
		}

		public int GetResultForPlayer(int playerId) {
			// Unboxes directly, so an id missing from player2score throws NullPointerException.
			return player2score.get(playerId);
		}
		
		public void Drop(int droppedPlayer) {
			this.droppedPlayer = droppedPlayer;
		}
		
		/**
		 * A drop overrides player2score: every player except the dropped one gets 60, and the
		 * dropped one gets 0. All are passed with playerDropped true, so AddPoints skips its
		 * bidder rule.
		 */
		public void UpdateScores() {
			ThousandGame game = (ThousandGame) GamesManager.Instance().GetCurrentGame();
			if(game != null) {
				if(droppedPlayer >= 0)
					for(Player player : game.GetPlayers()) {
						int points = (player.GetId() != droppedPlayer) ? 60 : 0;
						game.AddPoints(player.GetId(), points, true);
					}
				else 
					for(Map.Entry<Integer,Integer> score : player2score.entrySet()){
						game.AddPoints(score.getKey(), score.getValue(), false);
					}
			}
		}
	}
	
	class ThousandAuction {
		ArrayList<Player> players;
		private int topBetPlayerId;
		private int currentIdx;
		private int topBet;
		private int startIdx;
		
		/**
		 * The opener at startIdx counts as top bidder at the base bid of 100 before anyone raises.
		 */
		public ThousandAuction(ArrayList<Player> players, int startIdx) {
			this.players = players;
			this.startIdx = startIdx;
			this.currentIdx = startIdx;
			topBetPlayerId = players.get(startIdx).GetId();
			this.topBet = 100;
		}
		
		public boolean RaiseBet(int playerId) {
			// Bids rise by 10 and stop at 300. From 290 one raise reaches 300, and any raise after
			// that returns false with no state change.
			if(topBet >= 300) 
				return false;
			
			topBet += 10;
			topBetPlayerId = playerId;
			
			// The turn moves to the raiser's seat; an id not in the list leaves currentIdx
			// unchanged.
			for(int i = 0; i < players.size(); i++)
				if(players.get(i).GetId() == playerId)
					this.currentIdx = i;
			
			return true;			
		}
		
		public void NextRound() { 
			// The opening seat moves on by one, wrapping to 0 after the last seat, and the bid and
			// top bidder reset to the new opener.
			startIdx++;
			if(startIdx == players.size())
				startIdx = 0;		
			
			currentIdx = startIdx;
			topBetPlayerId = players.get(currentIdx).GetId();
			topBet = 100;
		}
		
		public void NextPlayer() { 
			currentIdx++;
			if(currentIdx == players.size())
				currentIdx = 0;			
		}
		
		/**
		 * The seat just before the opener, wrapping to the last seat when the opener is seat 0;
		 * GetWaitingPlayerId applies the same rule but returns the id.
		 */
		public int GetHoldingPlayerIndex() {
			int idx = startIdx - 1;
			if(idx < 0)
				idx = players.size() - 1;
			
			return idx ;		
		}
		
		public int GetWaitingPlayerId() { 
			int idx = startIdx - 1;
			if(idx < 0)
				idx = players.size() - 1;
			
			return players.get(idx).GetId(); 
		}
		
		public int GetCurrentPlayerId() { return players.get(currentIdx).GetId(); }
		
		public int GetTopBet() { return topBet; }
		
		public int GetTopBetter() { return topBetPlayerId; }
		
		public int GetTopBetterIdx() {
			// The top better's seat, which the turn may have passed on from.
			for(int i = 0; i < players.size(); i++)
				if(players.get(i).GetId() == topBetPlayerId)
					return i;
			// Returned when topBetPlayerId matches nobody in players.
			return -1;
		}
		
		/**
		 * Restarts bidding from the same opener, without the rotation NextRound does.
		 */
		public void Reset() { 
			currentIdx = startIdx;
			topBetPlayerId = players.get(startIdx).GetId();
			topBet = 100;
		}
	}
}
