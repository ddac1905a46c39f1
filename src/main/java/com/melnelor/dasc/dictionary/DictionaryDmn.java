/*
 * Read contract for dictionary entries: every entry of one type, or the single entry carrying a
 * given mark.
 */
package com.melnelor.dasc.dictionary;

import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;

import java.util.List;

public interface DictionaryDmn {

    List<DictionaryEntity> findByType(String type);

    /** 不存在时返回null */
    DictionaryEntity findByMark(String mark);
}
