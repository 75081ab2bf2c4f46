/*
 * Gives one session access to the six DAOs, each built over its own copy of the configuration held
 * by the master's class-to-config map. The constructor copies every config, attaches an identity
 * scope of the requested type, builds the DAO on that copy, and registers it under its entity
 * class. The getters hand out those fixed DAO instances, and clear empties the per-session caches
 * that the copies own.
 */
package com.xh.gqstu.greendao;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.table.AllRelationBean;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.common.databaseapi.table.UserInfoBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session giving access to the DAOs of this schema.
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; the identity scope attached to each copy lives
     * here, so two sessions never share cached entities.
     */
    private final DaoConfig allRelationBeanDaoConfig;
    private final DaoConfig collectQuestionDaoConfig;
    private final DaoConfig dictionaryBeanDaoConfig;
    private final DaoConfig offLineQuestionDaoConfig;
    private final DaoConfig questionContentDaoConfig;
    private final DaoConfig userInfoBeanDaoConfig;

    /**
     * Built once in the constructor and returned unchanged by the getters, so every caller of one
     * session works with the same DAO object.
     */
    private final AllRelationBeanDao allRelationBeanDao;
    private final CollectQuestionDao collectQuestionDao;
    private final DictionaryBeanDao dictionaryBeanDao;
    private final OffLineQuestionDao offLineQuestionDao;
    private final QuestionContentDao questionContentDao;
    private final UserInfoBeanDao userInfoBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        AppMethodBeat.i(70336);
        // Cloned because the map belongs to the master and is passed to each new session; calling
        // initIdentityScope on the shared config would give every session the same cache. If a DAO
        // class is missing from the map, get returns null and this line throws.
        allRelationBeanDaoConfig = daoConfigMap.get(AllRelationBeanDao.class).clone();
        allRelationBeanDaoConfig.initIdentityScope(type);

        collectQuestionDaoConfig = daoConfigMap.get(CollectQuestionDao.class).clone();
        collectQuestionDaoConfig.initIdentityScope(type);

        dictionaryBeanDaoConfig = daoConfigMap.get(DictionaryBeanDao.class).clone();
        dictionaryBeanDaoConfig.initIdentityScope(type);

        offLineQuestionDaoConfig = daoConfigMap.get(OffLineQuestionDao.class).clone();
        offLineQuestionDaoConfig.initIdentityScope(type);

        questionContentDaoConfig = daoConfigMap.get(QuestionContentDao.class).clone();
        questionContentDaoConfig.initIdentityScope(type);

        userInfoBeanDaoConfig = daoConfigMap.get(UserInfoBeanDao.class).clone();
        userInfoBeanDaoConfig.initIdentityScope(type);

        // The configs must be prepared first, since each DAO is built on its own copy and its
        // identity scope.
        allRelationBeanDao = new AllRelationBeanDao(allRelationBeanDaoConfig, this);
        collectQuestionDao = new CollectQuestionDao(collectQuestionDaoConfig, this);
        dictionaryBeanDao = new DictionaryBeanDao(dictionaryBeanDaoConfig, this);
        offLineQuestionDao = new OffLineQuestionDao(offLineQuestionDaoConfig, this);
        questionContentDao = new QuestionContentDao(questionContentDaoConfig, this);
        userInfoBeanDao = new UserInfoBeanDao(userInfoBeanDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's entity-based operations can
        // find the right DAO from an object's class.
        registerDao(AllRelationBean.class, allRelationBeanDao);
        registerDao(CollectQuestion.class, collectQuestionDao);
        registerDao(DictionaryBean.class, dictionaryBeanDao);
        registerDao(OffLineQuestion.class, offLineQuestionDao);
        registerDao(QuestionContent.class, questionContentDao);
        registerDao(UserInfoBean.class, userInfoBeanDao);
        AppMethodBeat.o(70336);
    }
    
    /**
     * Empties the identity caches of all six configs, so later loads read rows again instead of
     * returning objects held from earlier queries.
     */
    public void clear() {
        AppMethodBeat.i(70339);
        allRelationBeanDaoConfig.clearIdentityScope();
        collectQuestionDaoConfig.clearIdentityScope();
        dictionaryBeanDaoConfig.clearIdentityScope();
        offLineQuestionDaoConfig.clearIdentityScope();
        questionContentDaoConfig.clearIdentityScope();
        userInfoBeanDaoConfig.clearIdentityScope();
        AppMethodBeat.o(70339);
    }

    public AllRelationBeanDao getAllRelationBeanDao() {
        return allRelationBeanDao;
    }

    public CollectQuestionDao getCollectQuestionDao() {
        return collectQuestionDao;
    }

    public DictionaryBeanDao getDictionaryBeanDao() {
        return dictionaryBeanDao;
    }

    public OffLineQuestionDao getOffLineQuestionDao() {
        return offLineQuestionDao;
    }

    public QuestionContentDao getQuestionContentDao() {
        return questionContentDao;
    }

    public UserInfoBeanDao getUserInfoBeanDao() {
        return userInfoBeanDao;
    }

}
