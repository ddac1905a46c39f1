// Stand-in for the maker's framework (com.melnelor.bdf): the mapped superclass of entities with an identity id and a unique guid.
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@MappedSuperclass
public class GuidEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(unique = true, length = 64)
    private String guid;

    @PrePersist
    protected void initGuid() {
        if (guid == null || guid.trim().isEmpty()) {
            guid = UUID.randomUUID().toString();
        }
    }

    /** Equal when the guids are; while the guid is still null, only to itself. */
    @Override
    public boolean equals(Object o) {
        return this == o || guid != null && o instanceof GuidEntity && guid.equals(((GuidEntity) o).getGuid());
    }

    @Override
    public int hashCode() {
        return guid == null ? System.identityHashCode(this) : guid.hashCode();
    }
}
