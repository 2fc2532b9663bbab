/*
 * Binds campus-cloud lookup keys, mostly DAO interfaces of this package, to the chatroom-package
 * classes that implement them. ChatRoomPresenter2 then obtains its room, member and message
 * processors through ProcessorRegistry.getProcessor by interface. The registerDefaults override
 * runs the base registrations first and then adds one register call per pair, with the key first
 * and the implementing class second. Some keys are generic provider-package processor interfaces
 * rather than campus DAOs.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.campuscloud.chatroom.AccostBlockUserDao;
import com.teltano.loochadroid.campuscloud.chatroom.ActivityInfoManager;
import com.teltano.loochadroid.campuscloud.chatroom.ActivityJudgeManager;
import com.teltano.loochadroid.campuscloud.chatroom.AddressBookSync;
import com.teltano.loochadroid.campuscloud.chatroom.AdvertProcessor;
import com.teltano.loochadroid.campuscloud.chatroom.CampusUserRepository;
import com.teltano.loochadroid.campuscloud.chatroom.ChatPushCache;
import com.teltano.loochadroid.campuscloud.chatroom.ChatRoomMemberCache;
import com.teltano.loochadroid.campuscloud.chatroom.ChatRoomMessageProcessor;
import com.teltano.loochadroid.campuscloud.chatroom.ChatRoomProvider;
import com.teltano.loochadroid.campuscloud.chatroom.GameRankCache;
import com.teltano.loochadroid.campuscloud.chatroom.GossipClient;
import com.teltano.loochadroid.campuscloud.chatroom.GroupRecommendSync;
import com.teltano.loochadroid.campuscloud.chatroom.HomeHtmlUserSync;
import com.teltano.loochadroid.campuscloud.chatroom.HomeHtmlsSync;
import com.teltano.loochadroid.campuscloud.chatroom.NearbyRemote;
import com.teltano.loochadroid.campuscloud.chatroom.PhotoRepository;
import com.teltano.loochadroid.campuscloud.chatroom.PhotoTagRepository;
import com.teltano.loochadroid.campuscloud.chatroom.RelationRepository;
import com.teltano.loochadroid.campuscloud.chatroom.SignatureUpdater;
import com.teltano.loochadroid.campuscloud.chatroom.SpaceMessageRepository;
import com.teltano.loochadroid.campuscloud.chatroom.TelecomAdvertRepository;
import com.teltano.loochadroid.campuscloud.chatroom.TelecomWifiManager;
import com.teltano.loochadroid.campuscloud.chatroom.TopicCommentProcessor;
import com.teltano.loochadroid.campuscloud.chatroom.TopicMessageProcessor;
import com.teltano.loochadroid.campuscloud.chatroom.UserSettingsLoader;
import com.teltano.loochadroid.campuscloud.chatroom.VisitorCache;
import com.teltano.loochadroid.campuscloud.chatroom.WaterfallDao;
import com.teltano.loochadroid.provider.processor.AddressBookInviteProcessor;
import com.teltano.loochadroid.provider.processor.FileDownloadProcessor;
import com.teltano.loochadroid.provider.processor.FileDownloadProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.RemoteSyncProcessor;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;

public class ChatProcessorRegistry extends ProcessorRegistry {
    @Override
    protected void registerDefaults() {
        // The base defaults are registered before the campus-cloud pairs below, so any key
        // registered in both places is registered here last.
        super.registerDefaults();
        register(SpaceMessageBaseDao.class, TopicMessageProcessor.class);
        register(CommentDao.class,TopicCommentProcessor.class);
        register(TelecomWifiDao.class, TelecomWifiManager.class);
        register(NearbyDao.class,NearbyRemote.class);
        // This key is a provider-package processor interface rather than a DAO of this package, as
        // are SyncEntityProcessor, FileDownloadProcessor and RemoteSyncProcessor further down.
        // Here they are bound to campus classes, or in one case to FileDownloadProcessor2.
        register(AddressBookInviteProcessor.class, AddressBookSync.class);
        register(SyncEntityProcessor.class, AccostBlockUserDao.class);
        register(StudentDao.class,CampusUserRepository.class);
        register(FileDownloadProcessor.class, FileDownloadProcessor2.class);
        register(PhotoDao.class, PhotoRepository.class);
        register(PhotoTagDao.class, PhotoTagRepository.class);
        // The implementation is the chatroom-package VisitorCache, a different class from the
        // cachebean VisitorCache that VisitorDao.fetchVisitor returns.
        register(VisitorDao.class, VisitorCache.class);
        register(GameRankDao.class,GameRankCache.class);
        register(ActivityInfoDao.class,ActivityInfoManager.class);
        register(SpaceMessageDao.class, SpaceMessageRepository.class);
        register(HomeHtmlsDao.class,HomeHtmlsSync.class);
        register(HomeHtmlDao.class,HomeHtmlUserSync.class);
        register(AdvertDao.class,AdvertProcessor.class);
        register(StringTokenDao.class,SignatureUpdater.class);
        register(CacheDao.class,WaterfallDao.class);
        register(RemoteSyncProcessor.class,UserSettingsLoader.class);
        register(CounterDao.class,TelecomAdvertRepository.class);
        //ChatRoom
        register(ChatRoomDao.class, ChatRoomProvider.class);
        // Together with the ChatRoomDao pair above, these are the keys ChatRoomPresenter2 looks up
        // to read room rows, count members and mark messages read.
        register(ChatRoomMemberDao.class, ChatRoomMemberCache.class);
        register(ChatRoomMessageDao.class, ChatRoomMessageProcessor.class);
        register(ChatPushDao.class, ChatPushCache.class);
        // ActivityJudgeDao and GroupChatDao extend ProcessorMarker, but they are registered the
        // same way as the EntityProcessor-based DAOs such as ActivityInfoDao.
        register(ActivityJudgeDao.class,ActivityJudgeManager.class);
        register(RelationDao.class, RelationRepository.class);
        register(GroupChatDao.class, GossipClient.class);
        register(SyncDao.class, GroupRecommendSync.class);
    }
}
