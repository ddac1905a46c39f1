/*
 * Spring service that answers dictionary lookups by delegating straight to DictionaryRepo,
 * returning either all entries of a type or the entry with a given mark.
 */
package com.melnelor.dasc.dictionary.impl;

import com.melnelor.dasc.dictionary.DictionaryDmn;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryRepo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DictionaryDmnImpl implements DictionaryDmn {

    @Autowired
    DictionaryRepo dictionaryRepo;

    @Override
    public List<DictionaryEntity> findByType(String type) {
        // Entries come back ordered by sortNo.
        return dictionaryRepo.findByTypeOrderBySortNo(type);
    }

    @Override
    public DictionaryEntity findByMark(String mark) {
        return dictionaryRepo.findByMark(mark);
    }
}
