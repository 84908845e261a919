package com.brilalor.ExtenBean;

import com.brilalor.toolkit.Logger;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A Transaction object is used to persist multiple DataObjects.
 */
@SuppressWarnings("all")
public class Transaction {
    Vector dobjs = new Vector();

    PersistenceEngine factory;

    boolean rollback = false;

    boolean rollbackfailed = false;

    /**
     * sets the PersistenceEngine for this transaction
     */
    public void setFactory(PersistenceEngine f) {
        factory = f;
    }

    /**
     * adds a DataObject to this transaction
     * 
     * @param d
     */
    public void addObject(DataObject d) {
        dobjs.add(d);
    }

    /**
     * begins transactions for all enclosed DataObjects
     */
    public void begintrans() {
        // Objects begin their transactions in the order they were added.
        Enumeration el = dobjs.elements();
        while (el.hasMoreElements()) {
            DataObject o = (DataObject) el.nextElement();
            o.beginTrans();
        }
    }

    /**
     * rolls back all DataObjects in this transaction
     * 
     * @throws SQLException
     */
    public void rollback() throws SQLException {
        Enumeration el = dobjs.elements();
        while (el.hasMoreElements()) {
            DataObject o = (DataObject) el.nextElement();
            // Each object is rolled back and written at once. The first failed write stops the
            // loop, so later objects are neither rolled back nor written.
            o.rollBack();

            if (!factory.updateDataObject(o)) {
                rollbackfailed = true;
                break;
            }
        }
        if (rollbackfailed)
            Logger.logInfo("DB Update Error: Rollback failed.  Please refresh your data.");

    }

    /**
     * commits all DataObjects in this transaction
     * 
     * @return true if commit worked
     * @throws SQLException
     */
    public boolean commit() throws SQLException {
        Enumeration el = dobjs.elements();
        while (el.hasMoreElements()) {
            DataObject o = (DataObject) el.nextElement();

            // The first failed write stops the commit. rollback() then goes over every object,
            // including ones never written here.
            if (!factory.updateDataObject(o)) {
                rollback = true;
                break;
            }
        }
        if (rollback) {
            rollback();
            return false;
        } else
            return true;
    }

}
