package com.teltano.loochadroid.cachebean;

/**
 * Uses the raw type, so loadFrom() and fillContentValues() accept any SpaceMessageBase. Space and
 * message type columns are always stored.
 */
public class PlainMessageCacheBean extends MessageCacheBean {
    @Override
    public MContentBean createContent() {
        return createEntity();
    }

    public PlainEntity createEntity() {
        return new PlainEntity();
    }

    @Override
    public boolean usesSpaceType() {
        return false;
    }

    public static class PlainEntity extends MContentBean {
        public String value;
    }
}
