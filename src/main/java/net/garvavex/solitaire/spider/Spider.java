/*
 * Runs a game of ten tableau stacks, six face-down reserve piles of ten cards each, and eight
 * foundations. Dealing builds eight runs of ace to king with suits chosen by difficulty, shuffles
 * them into the tableau and the reserves, and then queues the first row from the reserves. Touch
 * input either finishes running animations, drives an ongoing drag, or asks the touched stack
 * whether to deal or start a drag. Every card move goes through the action manager. Its completion
 * callback checks for full runs and queues them to a foundation. The whole state is kept in
 * Preferences through save and load.
 */
package net.garvavex.solitaire.spider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.garvavex.monoHelper.Point;
import net.garvavex.monoHelper.Rectangle;
import net.garvavex.solitaire.game.BaseGame;
import net.garvavex.solitaire.game.BaseStack;
import net.garvavex.solitaire.game.CardHelper;
import net.garvavex.solitaire.game.CardStack;
import net.garvavex.solitaire.game.Preferences;
import net.garvavex.solitaire.game.actions.ActionManager;
import net.garvavex.solitaire.game.actions.BaseAction;
import net.garvavex.solitaire.game.actions.CompositeAction;
import net.garvavex.solitaire.game.actions.CompositeActionBuilder;
import net.garvavex.solitaire.game.actions.moves.AnimatedCardsMoveFactory;
import net.garvavex.solitaire.game.actions.moves.BaseCardsMove;
import net.garvavex.solitaire.game.actions.moves.CardsDragHandler;
import net.garvavex.solitaire.game.actions.moves.CardsMoveFactory;

public class Spider extends BaseGame
{
	/**
	 * Created lazily by getCardsMoveFactory and rebuilt after relayout, because the animated
	 * factory is built from the screen width and the open card spacing.
	 */
	private CardsMoveFactory m_cardsMoveFactory;
	private boolean m_cardsMoveFactoryChanged;
	/**
	 * Holds queued and running actions and the undo history; drawing, updating, undo and
	 * transactions all go through it.
	 */
	private final ActionManager m_actionManager = new ActionManager();
	private final Preferences m_preferences;
	/**
	 * Non-null only while cards are being dragged: it is set by a drag touch and cleared on
	 * release or on a new deal.
	 */
	private CardsDragHandler m_dragHandler;
	private int m_screenWidth;
	/**
	 * A value of 0 deals only spades, 1 deals spades and hearts, and 2 deals all four suits; any
	 * other value makes deal throw.
	 */
	private int m_difficultyLevel;
	private boolean m_animateMoves;
	private int m_cardWidth;
	private int m_cardHeight;
	/**
	 * Vertical offset between closed cards in a tableau stack; open cards use m_openCardSpacing
	 * instead.
	 */
	private int m_cardSpacing;
	private int m_openCardSpacing;
	private final CardStack[] m_cardStacks;
	private final ReservePile[] m_reservePiles;
	private final FoundationPile[] m_foundationPiles;
	/**
	 * Holds reserves, then foundations, then the tableau. Drawing and touch hit testing both walk
	 * the stacks in this order.
	 */
	private final BaseStack[] m_allStacks;
	/**
	 * Each drag, player deal and undo adds one, and each one costs a point in getScore.
	 */
	private int m_moveCount;
	/**
	 * Once set, checkFinished never clears it; only deal or load reset it.
	 */
	private boolean m_finished;


	/**
	 * Timer and score modes are fixed for this game: the setters do nothing and the getters return
	 * constants.
	 */
	public boolean getTimerMode() {
		return false;
	}

	public void setTimerMode(boolean mode) {
	}

	public void setSaveScore(boolean value) {
	}

	public int getScoreMode() {
		return 0;
	}

	public void setScoreMode(int scoreMode) {
	}
	
	
	/**
	 * The score starts at 500, loses one per move and gains 100 per full foundation. For example,
	 * 40 moves and 3 finished runs give 500 - 40 + 300 = 760. Many moves can push it below zero.
	 */
	public int getScore() {
		int result = 500;		
		
		result -= m_moveCount;
		
		for(FoundationPile pile : m_foundationPiles)
			if(pile.getCardsCount() == 13)
				result += 100;
		
		return result;
	}

	public boolean isFinished() {
		return m_finished;
	}


	public int getScreenWidth() {
		return m_screenWidth;
	}
	
	private boolean getAnimateMoves() { return m_animateMoves; } 
	
	/**
	 * Returns whether the move factory has to be recreated and resets the flag
	 */
	private boolean cardsMoveFactoryChanged() {
		// Reading the flag clears it, so only the first reader after a relayout sees true.
		boolean result = m_cardsMoveFactoryChanged;
		m_cardsMoveFactoryChanged = false;		
		return result;
	}
	
	/**
	 * Marks the move factory to be recreated on next use
	 */
	private void raiseCardsMoveFactoryChanged() {
		m_cardsMoveFactoryChanged = true;
	}
	
	private CardsMoveFactory getCardsMoveFactory() {
		// When no factory exists yet, the short-circuit skips reading the flag, so it stays set
		// and the next call builds the factory once more.
		if(m_cardsMoveFactory == null || cardsMoveFactoryChanged() )
			if(getAnimateMoves())
				m_cardsMoveFactory = new AnimatedCardsMoveFactory(this, m_screenWidth * 2, m_openCardSpacing);
			else
				m_cardsMoveFactory = new CardsMoveFactory(this);
		
		return m_cardsMoveFactory;
	}


	/**
	 * Splits the screen into ten equal columns, scales cards to fit a column less a gap, puts the
	 * reserve piles at the bottom right and the foundations at the bottom left.
	 */
	public Spider(Preferences preferences, int cardWidth, int cardHeight, int screenWidth, int screenHeight, boolean noScale, boolean animateAutoMoves, int difficultyLevel, boolean huge)
	{
		m_preferences = preferences;
		m_screenWidth = screenWidth;
		m_difficultyLevel = difficultyLevel;
		m_animateMoves = animateAutoMoves;

		// prepare dimensions
		int size = screenWidth / 10;

		// The gap between columns is at least 4 pixels. For example, a 480 pixel wide screen gives
		// a column size of 48 and minSpace 480 / 64 = 7.
		int minSpace = screenWidth / 64;
		if (minSpace < 4)
			minSpace = 4;

		// Cards wider than the column minus the gap are always shrunk; narrower ones are enlarged
		// to fit unless noScale keeps scale 1. For example, size 48, minSpace 7 and card width 71
		// give a scale of 41 / 71, about 0.58.
		if (size - minSpace < cardWidth)
			m_scale = (float) (size - minSpace) / cardWidth;
		else
		{
			if (noScale)
				m_scale = 1;
			else
				m_scale = (float) (size - minSpace) / cardWidth;
		}

		m_cardWidth = (int) (cardWidth * m_scale);
		m_cardHeight = (int) (cardHeight * m_scale);
		
		boolean portrait = screenHeight > screenWidth;

		// Centres a card in its column: with size 48 and a scaled width of 41, padding is 3.
		int padding = (size - m_cardWidth) / 2;
		
		// In that example padding 3 gives 3 / 4 = 0, which is raised to 2.
		int minPadding = padding / 4;
		if (minPadding < 2)
			minPadding = 2;
		
		int reservePilesTop = screenHeight - minPadding - m_cardHeight;
		int reservePilesRight = screenWidth - m_cardWidth - padding;
		// Neighbouring piles overlap, with each one shifted by a fifth of a card width.
		int reservePilesSpacing = m_cardWidth / 5;
		
		int foundationPilesTop = reservePilesTop;
		int foundationPilesLeft = padding + m_cardWidth;
		int foundationPilesSpacing = reservePilesSpacing;

		int top = minPadding;
		int cardStacksBottom = screenHeight - minPadding;
		// Portrait screens spread cards further apart: closed cards use a sixth of the card height
		// instead of an eighth, and open cards use a quarter instead of a fifth unless huge is
		// set.
		m_cardSpacing = (portrait)? m_cardHeight / 6 : m_cardHeight / 8;
		m_openCardSpacing = (portrait)? m_cardHeight / 4 : (huge)? m_cardHeight / 4 : m_cardHeight / 5;


		m_cardStacks = new CardStack[10];
		// Column i starts at i * size + padding, so column 3 with size 48 and padding 3 starts at
		// x = 147.
		for (int i = 0; i < m_cardStacks.length; i++)
			m_cardStacks[i] = new CardStack(i * size + padding, top, m_cardWidth, m_cardHeight * 5, m_openCardSpacing, m_cardSpacing, cardStacksBottom,
					CardStack.ACCEPT_CARDS_ANY_TYPE, CardStack.ACCEPT_CARDS_DESCENDANT, CardStack.ACCEPT_FIRST_CARD_ANY,
					CardStack.ACCEPT_CARDS_SAME_TYPE, CardStack.ACCEPT_CARDS_DESCENDANT);

		m_reservePiles = new ReservePile[6];
		for (int i = 0; i < m_reservePiles.length; i++) {
			// Pile i sits i fifths of a card width further left, so the piles fan out leftwards
			// from the right edge.
			int cardLeft = reservePilesRight - m_cardWidth - i * reservePilesSpacing;
			m_reservePiles[i] = new ReservePile(cardLeft, reservePilesTop, m_cardWidth, m_cardHeight);
		}
		
		// Eight foundations, one for each run of 13 in the 104-card deck, fan out rightwards
		// starting one card width past the left padding.
		m_foundationPiles = new FoundationPile[8];
		for (int i = 0; i < m_foundationPiles.length; i++) {
			int cardLeft = foundationPilesLeft + i * foundationPilesSpacing;
			m_foundationPiles[i] = new FoundationPile(cardLeft, foundationPilesTop, m_cardWidth, m_cardHeight);
		}

		// prepare stacks
		List<BaseStack> allStacks = new ArrayList<BaseStack>(m_reservePiles.length + m_foundationPiles.length + m_cardStacks.length);

		for (int i = 0; i < m_reservePiles.length; i++)
			allStacks.add(m_reservePiles[i]);
		for (int i = 0; i < m_foundationPiles.length; i++)
			allStacks.add(m_foundationPiles[i]);
		for (int i = 0; i < m_cardStacks.length; i++)
			allStacks.add(m_cardStacks[i]);

		m_allStacks = new BaseStack[allStacks.size()];
		for (int i = 0; i < m_allStacks.length; i++)
			m_allStacks[i] = allStacks.get(i);

		// prepare score
		m_moveCount = 0;
	}


	/**
	 * Repeats the constructor's size arithmetic but moves the existing stacks and keeps their
	 * cards, so any change to one layout must be made in the other as well.
	 */
	public void relayout(int cardWidth, int cardHeight, int screenWidth, int screenHeight, boolean noScale, boolean huge)
	{
		// prepare dimensions
		m_screenWidth = screenWidth;
		int size = screenWidth / 10;

		int minSpace = screenWidth / 64;
		if (minSpace < 4)
			minSpace = 4;

		if (size - minSpace < cardWidth)
			m_scale = (float) (size - minSpace) / cardWidth;
		else
		{
			if (noScale)
				m_scale = 1;
			else
				m_scale = (float) (size - minSpace) / cardWidth;
		}

		m_cardWidth = (int) (cardWidth * m_scale);
		m_cardHeight = (int) (cardHeight * m_scale);

		boolean portrait = screenHeight > screenWidth;

		int padding = (size - m_cardWidth) / 2;
		
		int minPadding = padding / 4;
		if (minPadding < 2)
			minPadding = 2;
		
		int reservePilesTop = screenHeight - minPadding - m_cardHeight;
		int reservePilesRight = screenWidth - m_cardWidth - padding;
		int reservePilesSpacing = m_cardWidth / 5;
		
		int foundationPilesTop = reservePilesTop;
		int foundationPilesLeft = padding + m_cardWidth;
		int foundationPilesSpacing = reservePilesSpacing;

		int top = minPadding;
		int cardStacksBottom = screenHeight - minPadding;
		
		m_cardSpacing = (portrait)? m_cardHeight / 6 : m_cardHeight / 8;
		m_openCardSpacing = (portrait)? m_cardHeight / 4 : (huge)? m_cardHeight / 4 : m_cardHeight / 5;

		int i;
		for (i = 0; i < m_cardStacks.length; i++)
			m_cardStacks[i].relayout(i * size + padding, top, m_cardWidth, m_cardHeight * 5, m_openCardSpacing, m_cardSpacing, cardStacksBottom);

		for (i = 0; i < m_reservePiles.length; i++) {
			int cardLeft = reservePilesRight - m_cardWidth - i * reservePilesSpacing;			
			m_reservePiles[i].relayout(cardLeft, reservePilesTop, m_cardWidth, m_cardHeight);
		}
		
		for (i = 0; i < m_foundationPiles.length; i++) {
			int cardLeft = foundationPilesLeft + i * foundationPilesSpacing;
			m_foundationPiles[i].relayout(cardLeft, foundationPilesTop, m_cardWidth, m_cardHeight);
		}
		
		// The animated factory holds the old screen width and spacing, so it is rebuilt on its
		// next use.
		raiseCardsMoveFactoryChanged();
	}


	public Rectangle draw(Object canvas)
	{
		for (BaseStack stack : m_allStacks)
			stack.draw(canvas);
		
		// Dragged cards are drawn after all stacks so they appear above them, and running actions
		// are drawn last.
		if(m_dragHandler != null)
			m_dragHandler.draw(canvas);
		
		m_actionManager.draw(canvas);
		
		return Rectangle.Empty;
	}


	public Rectangle getDragRectangle()
	{
		return (m_dragHandler == null) ? Rectangle.Empty : m_dragHandler.getBounds();
	}


	public void deal(boolean saved)
	{
		super.deal(saved);
		// A saved game replaces the new deal only when load restores all 104 cards; otherwise a
		// new game is dealt below.
		if (saved && load())
			return;
		
		// prepare score
		m_moveCount = 0;
		m_finished = false;

		// prepare drag and undo
		m_dragHandler = null;
		// A new deal drops the undo history of the previous game.
		m_actionManager.clear();

		List<Integer> allCards = new ArrayList<Integer>();

		// Builds 8 runs of ace to king, 104 cards in all. For example, level 1 alternates suits to
		// give four spade runs and four heart runs.
		for(int i = 0; i < 8; i++)
		{			
			int cardType;
			switch (m_difficultyLevel)
			{
				case 0:
					cardType = CardHelper.SPADE;
				break;
				
				case 1:
					if(i % 2 == 0)
						cardType = CardHelper.SPADE;
					else
						cardType = CardHelper.HEART;
				break;
				
				case 2:
					// Cycling i % 4 gives level 2 two runs of each suit.
					switch (i % 4)
					{
						case 0:
							cardType = CardHelper.SPADE;
						break;
						
						case 1:
							cardType = CardHelper.HEART;
						break;
						
						case 2:
							cardType = CardHelper.DIAMOND;
						break;
						
						case 3:
							cardType = CardHelper.CLUB;
						break;
	
						default:
							throw new AssertionError("Unknown suite: " + i);
					}
				break;
				
				default:
					throw new AssertionError("Unknown difficulty level: " + m_difficultyLevel);
			}			
			
			for(int j = CardHelper.CARD_ACE; j <= CardHelper.CARD_KING; j++)
				allCards.add(CardHelper.makeCard(cardType,  j));
		}
		
		for(int i = 0; i < m_cardStacks.length; i++)
			m_cardStacks[i].clear();
		
		for(int i = 0; i < m_reservePiles.length; i++)
			m_reservePiles[i].clear();
				
		for(int i = 0; i < m_foundationPiles.length; i++)
			m_foundationPiles[i].clear();
		
		Random random = new Random();
		
		// The tableau gets 104 - 6 * 10 = 44 cards dealt round robin, so stacks 0 to 3 hold five
		// and stacks 4 to 9 hold four; the 60 cards left fill the reserves.
		int toDealCount = allCards.size() - m_reservePiles.length * m_cardStacks.length;

		int stackIndex = 0;
		for (int i = 0; i < toDealCount; i++)
		{
			// Taking a random index from the remaining list and removing it shuffles without
			// repeats.
			int cardIndex = random.nextInt(allCards.size());
			
			int card = allCards.get(cardIndex);
			allCards.remove(cardIndex);
			m_cardStacks[stackIndex].addCard(card);
			
			stackIndex++;
			
			if (stackIndex == m_cardStacks.length)
				stackIndex = 0;
		}
		
		// Setting the current card to the count leaves every dealt card closed; the first row dealt
		// from the reserve lands face up on top.
		for (int i = 0; i < m_cardStacks.length; i++)
			m_cardStacks[i].setCurrentCard(m_cardStacks[i].getCardsCount());		
		
		for(int poolIndex = 0; poolIndex < m_reservePiles.length; poolIndex++)			
			for(int i = 0; i < 10; i++)
			{
				int cardIndex = random.nextInt(allCards.size());
				int card = allCards.get(cardIndex);
				allCards.remove(cardIndex);
				m_reservePiles[poolIndex].addCard(card);
			}
		
		// The first reserve row is dealt with the reversible flag off, unlike the deals the player
		// asks for.
		enqueueDealMoves(false);
	}

	/**
	 * Returns the non-empty pile with the highest index, which is the leftmost one on screen and
	 * the last one drawn, or null when every pile is empty.
	 */
	private ReservePile getReservePile() {
		for (int poolIndex = m_reservePiles.length - 1; poolIndex >= 0; poolIndex--)
			if(!m_reservePiles[poolIndex].isEmpty())
				return m_reservePiles[poolIndex];
		
		return null;
	}

	/**
	 * Refuses to deal while any tableau stack is empty, and returns false when the reserves are
	 * used up.
	 */
	private boolean enqueueDealMoves(boolean reversible)
	{
		boolean dealt = false;
		for(int i = 0; i < m_cardStacks.length; i++)
			if(m_cardStacks[i].isEmpty())
				return dealt;
		
		ReservePile sourceReservePile = getReservePile();
		if(sourceReservePile == null)
			return dealt;
		
		CompositeActionBuilder dealBuilder = new CompositeActionBuilder();
		// Cards are taken from the pile's top downwards, one per stack from 0 to 9. A 0 card adds
		// no move but still uses up its stack index.
		int cardIndex = sourceReservePile.getCardsCount() - 1;
		int stackIndex = 0;
		while(cardIndex >= 0 && stackIndex < m_cardStacks.length) {
			int card = sourceReservePile.getCardAt(cardIndex);
			if(card != 0) {
				BaseStack targetStack = m_cardStacks[stackIndex];
				BaseCardsMove dealMove = getCardsMoveFactory().makeMove(card, sourceReservePile, targetStack);
				dealBuilder.add(dealMove);
			}
			
			cardIndex--;
			stackIndex++;
		}
		
		dealBuilder.setReversible(reversible);
		m_actionManager.add(dealBuilder.getResult());
		return true;	
	}

	/**
	 * Returns the empty foundation with the lowest index, or null when all eight are filled.
	 */
	private FoundationPile getEmptyFoundation() {
		for(int i = 0; i < m_foundationPiles.length; i++)
			if(m_foundationPiles[i].isEmpty())
				return m_foundationPiles[i];
		
		return null;
	}

	/**
	 * Walks the stack from its top card down and succeeds only if it finds ace, 2, and so on up to
	 * king, all in one suit. For example, a stack topped by a 5 fails at once. On success, the 13
	 * moves to the foundation are queued as one composite action.
	 */
	private boolean checkIfStackCompleted(CardStack stack) {
		if(stack.getCardsCount() < 13)
			return false;
		
		int lastCardType = -1;
		int lastCardValue = -1;
		
		FoundationPile targetFoundationPile = null;
		CompositeActionBuilder moveStackToFoundationActionBuilder = new CompositeActionBuilder();
		
		for(int cardIndex = stack.getCardsCount() - 1; cardIndex >= 0; cardIndex--) {			

			int card = stack.getCardAt(cardIndex);
			int cardType = CardHelper.getCardType(card);
			if(lastCardType != -1 && cardType != lastCardType )
				return false;
			
			int cardValue = CardHelper.getCardValue(card);
			if(lastCardValue == -1 && cardValue != CardHelper.CARD_ACE)
				return false;
			if(lastCardValue != -1 && cardValue != lastCardValue + 1)
				return false;
			
			lastCardType = cardType;
			lastCardValue = cardValue;
			
			// The foundation is looked up once, at the first card; if none is empty, the check
			// stops without queuing anything.
			if(targetFoundationPile == null) {
				targetFoundationPile = getEmptyFoundation();
				if(targetFoundationPile == null)
					return false;
			}
			
			BaseCardsMove moveCardToFoundationAction = getCardsMoveFactory().makeMove(card, stack, targetFoundationPile);
			moveStackToFoundationActionBuilder.add(moveCardToFoundationAction);
			
			// Stopping at the king leaves any cards below the run where they are.
			if(cardValue == CardHelper.CARD_KING)
				break;
		}
		
		if(lastCardValue != CardHelper.CARD_KING) // we shouldn't get here in that case but anyway
			return false;		
		
		CompositeAction moveStackToFoundationAction = moveStackToFoundationActionBuilder.getResult();
		m_actionManager.add(moveStackToFoundationAction);
		
		return true;
	}
	
	public boolean load()
	{
		int count = 0;

		// Load restores the timer, the finished flag and the move count as well as the cards, and
		// fills the stacks even when the count check fails.
		m_timeShift = m_preferences.getInt("timer", 0);
		m_finished = m_preferences.getInt("finished", 0) == 1;

		// prepare score
		m_moveCount = m_preferences.getInt("moveCount", 0);

		int i;
		for (i = 0; i < m_cardStacks.length; i++)
			count += m_cardStacks[i].setCardsString(m_preferences.getString("stack_" + i, null));

		for (i = 0; i < m_reservePiles.length; i++) 
			count += m_reservePiles[i].setCardsString(m_preferences.getString("reserve_" + i, null));
		
		for (i = 0; i < m_foundationPiles.length; i++) 
			count += m_foundationPiles[i].setCardsString(m_preferences.getString("foundation_" + i, null));

		// Recomputes the finished flag from the foundations in case the stored flag was clear.
		checkFinished();

		// Success means the stored stacks together hold exactly the full 104 cards.
		return count == 104;
	}

	public void save()
	{
		m_preferences.edit();

		m_preferences.putInt("timer", getTime());

		m_preferences.putInt("finished", m_finished?1:0);

		m_preferences.putInt("moveCount", m_moveCount);

		// save data
		int[] dragCards;
		// The cards held by an ongoing drag and the stack they came from are passed to each
		// stack's getCardsString.
		BaseStack dragStack;

		if (m_dragHandler == null)
		{
			dragCards = null;
			dragStack = null;
		}
		else
		{
			dragCards = m_dragHandler.getCards();
			dragStack = m_dragHandler.getDragStack();
		}

		int i;
		for (i = 0; i < m_cardStacks.length; i++)
			m_preferences.putString("stack_" + i, m_cardStacks[i].getCardsString(dragStack, dragCards));
		
		for (i = 0; i < m_reservePiles.length; i++)
			m_preferences.putString("reserve_" + i, m_reservePiles[i].getCardsString(dragStack, dragCards));
		
		for (i = 0; i < m_foundationPiles.length; i++)
			m_preferences.putString("foundation_" + i, m_foundationPiles[i].getCardsString(dragStack, dragCards));

		m_preferences.commit();
	}

	
	/**
	 * Once every action of the current transaction has finished, a move that landed on a tableau
	 * stack triggers the full-run check. If the check queues a run, the transaction stays open for
	 * the foundation moves; the callback for the last of those moves lands on a foundation and
	 * ends it.
	 */
	public void onCardsMoveDone(BaseCardsMove move)
	{
		CardHelper.Instance.playSound();
		
		checkFinished();

		if (m_actionManager.currentTransactionFinished()) {
			boolean shouldEndTransaction = true;
			BaseStack toStack = move.getToStack();
			
			if(!m_finished && toStack instanceof CardStack) {
				CardStack cardStack = (CardStack)toStack;
				if(checkIfStackCompleted(cardStack))
					shouldEndTransaction = false;			
			}
			
			if(shouldEndTransaction)
				m_actionManager.endTransaction();
		}		
	}


	public void onCardsMoveUndone(BaseCardsMove move)
	{
		CardHelper.Instance.playSound();		
	}


	public void undoLastMove()
	{
		// An undo also counts as a move and so costs a score point.
		if (m_actionManager.canUndo())
		{
			m_actionManager.undo();
			m_moveCount++;
		}
	}
	

	public boolean onTouch(int x, int y, boolean down, boolean up, boolean twice)
	{
		boolean changed = false;

		// When finishAll reports true on a press, that press is used up and neither deals nor
		// starts a drag.
		if(down && m_actionManager.finishAll()) {
			changed = true;
		}
		else if (m_dragHandler != null)
		{
			changed = m_dragHandler.doDrag(x, y);

			if (up)
			{
				// After a drop is accepted, save runs while m_dragHandler is still set, so the
				// dragged cards are passed along. The move is then counted and a transaction
				// begins, which onCardsMoveDone later ends.
				if (m_dragHandler.endDrag(m_allStacks))
				{
					save();
					m_moveCount++;
					m_actionManager.beginTransaction();
				}

				// commit the drag action if there is one
				BaseAction action = m_dragHandler.getAction();
				if(action != null)
					m_actionManager.add(action);
				
				m_dragHandler = null;

				changed = true;
			}
		}
		else if (down || up)
		{
			// create cardList
			List<Integer> cards = new ArrayList<Integer>();
			// find dragStack
			findStack:
			for (BaseStack stack : m_allStacks) {
				// Foundations are skipped; they would only answer STACK_TOUCH_NONE.
				if(stack instanceof FoundationPile)
					continue;
				
				if (stack.hitTest(x, y))
				{
					Point dragOffset = new Point(0, 0);
					
					// For a drag, the stack fills cards and dragOffset, which startDrag then uses.
					int touch = stack.onTouch(x, y, up, dragOffset, cards);
					switch (touch)
					{
						case BaseStack.STACK_TOUCH_DEAL:
							// Deals happen only on a press; a release over the reserve, or a
							// refused deal, still ends the search without changes.
							if(down && enqueueDealMoves(true)) {
								changed = true;
								m_moveCount++;
							}
						break findStack;

						case BaseStack.STACK_TOUCH_DRAG:
							m_dragHandler = new CardsDragHandler(getCardsMoveFactory(), m_openCardSpacing);
							m_dragHandler.startDrag(cards, stack, new Point(x, y), dragOffset);
							changed = true;
						break findStack;
						
						// Any other answer lets the search go on to later stacks in m_allStacks.
						default:
						break;
					}
				}
			}
		}
		return changed;
	}


	public void checkFinished() {
		
		if(m_finished)
			return;

		int count = 0;
		// A total of 104 means the whole deck has been moved into the eight foundations.
		for(BaseStack stack : m_foundationPiles)
			count += stack.getCardsCount();

		if (count == 104)
			m_finished = true;
	}


	public boolean isPlayingAnimation()
	{
		// Stays true until the game is finished.
		return !m_finished;
	}


	
	public boolean playAnimation()
	{
		// update runs first on every call, so running actions keep advancing; the result stays
		// true while update reports true or the game is unfinished.
		return (m_actionManager != null && m_actionManager.update()) || !m_finished;
	}
}
