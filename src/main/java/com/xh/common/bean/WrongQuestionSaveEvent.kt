package com.xh.common.bean

/**
 * Posted when homework wrong questions were saved, so the practice lists reload.
 */
class WrongQuestionSaveEvent
