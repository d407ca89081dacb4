package com.branobex.edmmusic.ncs.playback;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * The play queue and its current position, shared by the pages, the queue view and the service.
 */
public class QueueItemManager {
    private static final QueueItemManager INSTANCE = new QueueItemManager();
    private final ArrayList<QueueItem> mQueue = new ArrayList<>();
    private final Random mRandom = new Random();
    private int mIndex = -1;

    public static QueueItemManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setQueue(List<QueueItem> items, int index) {
        mQueue.clear();
        mQueue.addAll(items);
        setCurrentIndex(index);
    }

    public synchronized List<QueueItem> getQueue() {
        return new ArrayList<>(mQueue);
    }

    public synchronized boolean isQueueEmpty() {
        return mQueue.isEmpty();
    }

    public synchronized int getCurrentIndex() {
        return mIndex;
    }

    public synchronized void setCurrentIndex(int index) {
        mIndex = index >= 0 && index < mQueue.size() ? index : -1;
    }

    public synchronized QueueItem getCurrent() {
        return mIndex < 0 ? null : mQueue.get(mIndex);
    }

    /**
     * Removes the given positions. The current track stays current if it is kept; otherwise the
     * track that took its place becomes current.
     */
    public synchronized void removeItems(Collection<Integer> positions) {
        QueueItem current = getCurrent();
        int index = mIndex;
        ArrayList<QueueItem> kept = new ArrayList<>();
        for (int i = 0; i < mQueue.size(); i++) {
            if (!positions.contains(i)) {
                kept.add(mQueue.get(i));
            } else if (i < mIndex) {
                index--;
            }
        }
        mQueue.clear();
        mQueue.addAll(kept);
        int keptIndex = mQueue.indexOf(current);
        setCurrentIndex(keptIndex >= 0 ? keptIndex : Math.min(index, mQueue.size() - 1));
    }

    /**
     * Moves to the next or previous track under PlayMode and returns false where there is none:
     * shuffle picks another track at random, REPEAT_ONE keeps the current one, REPEAT_ALL wraps at
     * the ends and NONE stops there.
     */
    public synchronized boolean skip(Context context, boolean forward) {
        int size = mQueue.size();
        if (mIndex < 0) {
            return false;
        }
        if (PlayMode.getRepeatMode(context) == PlayMode.RepeatMode.REPEAT_ONE) {
            return true;
        }
        if (PlayMode.getShuffleMode(context) == PlayMode.ShuffleMode.ON && size > 1) {
            mIndex = (mIndex + 1 + mRandom.nextInt(size - 1)) % size;
            return true;
        }
        int next = mIndex + (forward ? 1 : -1);
        if (next < 0 || next >= size) {
            if (PlayMode.getRepeatMode(context) != PlayMode.RepeatMode.REPEAT_ALL) {
                return false;
            }
            next = (next + size) % size;
        }
        mIndex = next;
        return true;
    }
}
