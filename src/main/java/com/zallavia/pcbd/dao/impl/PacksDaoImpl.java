package com.zallavia.pcbd.dao.impl;

import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.dao.PacksDao;

/** The bean the report service injects; the interface declares no queries. */
@Repository
public class PacksDaoImpl implements PacksDao {
}
