/*
 * Represents a user row loaded through the ExtenDataObject persistence layer and builds that
 * user's access-control list from group membership and item ownership. login queries the user
 * table for the name and password, first as given and, when needed, as a SHA hash; on success it
 * sets valid and calls initACL and initOwnedACL. initACL loads the user's groups plus the everyone
 * group, adds this user to each, and adds each group's negative and positive ACL entries to a
 * SecureAcl, then owned-item entries. checkAccess asks that ACL, rebuilding owned rights once on a
 * miss. The JDBC connection held here is refreshed from a UserFactory inside getFactory.
 */
package com.brilalor.security;

import com.brilalor.ExtenBean.ExtenDataObject;
import com.brilalor.toolkit.Logger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Security tightly coupled persistent user/member object.  User manages its own security ACL methods
 * and uses Factory and ExtenDataObject for persistence.
 *
 */
public class User extends ExtenDataObject implements java.security.Principal, java.io.Serializable {

    /**
     * Transient, so it is null after deserialization; setAttribute and getAttribute recreate it on
     * demand.
     */
    private transient Map attributes = new HashMap();
    /**
     * Set only as a side effect of getFactory with a UserFactory; getAvailableMemeTypes uses it
     * directly, so getFactory must have run before then.
     */
    private transient java.sql.Connection connection = null;
    public static String kb_meme_types_view = "kb_meme_types";
    public static String acl_resource_name = "resource";
    public static String kb_memes_view = "kb_memes";
    public static String kb_threads_view = "kb_threads";

    static final long serialVersionUID = 4082525747624496860L;
    /**
     * Column names spliced into the login query; checkDB replaces them, and the table name, with
     * the UserFactory settings before each login.
     */
    protected String userField = "email";            // email
    protected String passwordField = "password";
    protected String userName = "";
    /**
     * Column read from row 0 by getId.
     */
    private String idField = "id";    // identity column
    protected boolean isAnon = false;
    /**
     * Cache of Object[3] entries {id, description, long_description}; once non-empty it is
     * returned without querying again.
     */
    private java.util.List availableMemeTypes = new Vector();
    /**
     * Set by login or setValid; while false, getId returns -1 and getAvailableMemeTypes returns
     * only the fixed entry.
     */
    protected boolean valid = false;

    /**
     * Transient and rebuilt lazily by getACL when null, as after deserialization.
     */
    private transient SecureAcl acl = null;
    /**
     * Filled by initACL, highest group_level first; getGroupMap and getGroupList throw
     * NullPointerException if read before that.
     */
    private Group[] groups = null; // groups with which user is associated
    Group everyone = null; // 'everyone' group
    private String memesTable = "kb_memes";

    private String serverKey = "";


    /**
     * The id is written as a quoted string, and an invalid user gives "-1"; the two names go
     * through JSONObject.quote, which supplies the quotes and escapes their content.
     */
    public String getJSON() {
        StringBuffer json = new StringBuffer();
        json.append("{");
        json.append("\"id\":\"" + getId()).append("\",");
        json.append("\"username\":" + org.json.JSONObject.quote(getUserName())).append(",");
        json.append("\"name\":" + org.json.JSONObject.quote(getFullName()));
        json.append("}");

        return json.toString();
    }

    // drop any previous factory before setting the new one
    @Override
    public void setFactory(com.brilalor.ExtenBean.PersistenceEngine factory) {
        this.factory = null;
        super.setFactory(factory);
    }

    public boolean isAnon() {
        return isAnon;
    }

    /**
     * getter for AvailableMemeTypes
     *
     * @return
     */
    public List getAvailableMemeTypes() throws Exception {
        // An empty list is not a cache hit, so a call whose query found nothing queries again next
        // time.
        if (!availableMemeTypes.isEmpty()) return availableMemeTypes;

        // An invalid user gets one fixed entry, id 26 with "Docs" as both descriptions, which is
        // then cached for later calls.
        if (!isValid()) {
            Object[] mt = new Object[3];
            mt[0] = new Integer(26);
            mt[1] = "Docs";
            mt[2] = "Docs";
            availableMemeTypes.add(mt);
            return availableMemeTypes;
        }
        String sSQL = "SELECT DISTINCT  " + kb_meme_types_view + ".id as mtyp, acls.permission, " + kb_meme_types_view + ".id, " + kb_meme_types_view + ".long_description," + kb_meme_types_view + ".description ";
        sSQL += " FROM acls, groups, contacts, user_groups_idx, " + kb_meme_types_view;
        sSQL += " WHERE SUBSTRING(acls." + acl_resource_name + ",0,10) = 'meme_type_'";
        sSQL += " AND cast(" + kb_meme_types_view + ".id AS CHAR) = SUBSTRING(acls." + acl_resource_name + ",11,5)";
        sSQL += " AND groups.id = acls.principal_id";
        sSQL += " AND user_groups_idx.user_id = contacts.id";
        sSQL += " AND user_groups_idx.group_id = groups.id";
        sSQL += " AND contacts.id=" + getId();
        sSQL += " OR(  " + kb_meme_types_view + ".owner_id = 0)";
        sSQL += " ORDER BY description";

        // has rights to all meme types
        if (isAdmin()) sSQL = "SELECT  " + kb_meme_types_view + ".id as mtyp, "
                + kb_meme_types_view + ".long_description," + kb_meme_types_view + ".description "
                + "FROM " + kb_meme_types_view + " ORDER BY description";
        else // only the unowned meme types
            sSQL = "SELECT " + kb_meme_types_view + ".id as mtyp, " + kb_meme_types_view + ".long_description,"
                    + kb_meme_types_view + ".description FROM " + kb_meme_types_view + " WHERE " +
                    kb_meme_types_view + ".owner_id = 0 ORDER BY description";

        java.sql.PreparedStatement pstmt = connection.prepareStatement(sSQL);
        try {
            java.sql.ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                try {
                    Object[] mt = new Object[3];
                    try {
                        // An mtyp value that does not parse as an integer keeps the row, with id
                        // -1.
                        mt[0] = new Integer(rs.getString("mtyp"));
                    } catch (Exception i) {
                        mt[0] = new Integer(-1);
                    }
                    mt[1] = rs.getString("description");
                    mt[2] = rs.getString("long_description");
                    availableMemeTypes.add(mt);
                } catch (Exception e) {
                    // A failure on one row is logged and the loop goes on with the next row.
                    Logger.logErr("User.getAvailableMemeTypes() Failed.", e);
                }
            }
            rs.close();
            pstmt.close();
        } catch (Exception e) {
            Logger.logErr("User.getAvailableMemeTypes() Failed.", e);
        }

        // If the query fails, whatever rows were added before the failure are returned.
        return availableMemeTypes;
    }

    /**
     * Check to see of they have "Administrator" permissions
     *
     * @return
     */
    public boolean isAdmin() {
        // True only when one group has both the ADMIN_GROUP id and the toString "Administrator";
        // with groups still null the exception is swallowed and the result is false.
        try {
            for (int i = 0; i < groups.length; i++)
                if ((groups[i].getVal("id").toString().equals(AclEntry.ADMIN_GROUP)) &&
                        (groups[i].toString().equals("Administrator"))) return true;
            return false;
        } catch (Exception e) {
        }
        return false;

    }

    public void setAnon(boolean anon) {
        isAnon = anon;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * return the value of the database identity column,
     * or -1 if the user is not valid
     *
     * @return
     */
    @Override
    public int getId() {
        // Returning -1 before login matters: initACL and initOwnedACL splice this value into their
        // SQL.
        if (!isValid())
            return -1;
        try {
            // The identity column comes back as Integer, BigDecimal or otherwise is cast to
            // BigInteger; any other type or a missing row throws, is caught, and ends in the error
            // log and -1.
            Object idValue = getVal(0, idField, true);
            if (idValue instanceof Integer) return ((Integer) idValue).intValue();
            else if (idValue instanceof BigDecimal) return ((BigDecimal) idValue).intValue();
            else
                return ((BigInteger) idValue).intValue();
        } catch (Exception e) {
        }
        Logger.logErr("User isValid() returns true, but no data exists");
        return -1;
    }

    /**
     * login
     *
     * @throws javax.security.auth.login.FailedLoginException
     */
    public void login(String password) throws javax.security.auth.login.FailedLoginException {
        // Copies the table and column names from the UserFactory and checks the connection before
        // the query below is built from them.
        checkDB();
        // Both values pass through escapeSql, so a name such as O'Neil is sent as O''Neil inside
        // the quoted literal.
        String csql = "SELECT * FROM " + getTableName() + " WHERE " + userField + " = '" + escapeSql(userName) + "' AND " + passwordField + " = '" + escapeSql(password) + "'";
        setSQL(csql);
        try {
            // A load failure clears valid and becomes a FailedLoginException carrying the cause.
            super.load();    // check password authentication
        } catch (Exception e) {
            valid = false;
            Logger.logWarn("User.login failed for " + toString() + ": " + e.toString());
            throw new javax.security.auth.login.FailedLoginException("Error authenticating: " + toString() + ": " + e.toString());
        }

        // The hashed retry runs when the plain query found no row or when the value itself looks
        // like a 40-character lowercase hex digest; in that second case the digest is hashed
        // again, so a match on the stored hash alone is discarded by the retry and fails.
        if (getNumRows() < 1 || String.valueOf(password).matches("[0-9a-f]{40}")) {// no record found, or the value has the stored hash's form
            // look for encrypted field (a stored hash given as the password must not match as plain text)
            try {
                // Same hash that setPassword stores, so a password set through setPassword matches
                // here.
                password = com.brilalor.crypto.SHACrypter.doCrypt(password);
                csql = "SELECT * FROM " + getTableName() + " WHERE " + userField + " = '" + escapeSql(userName) + "' AND " + passwordField + " = '" + escapeSql(password) + "'";
                setSQL(csql);
                super.load();    // check password authentication again
                if (getNumRows() > 0)
                    valid = true;
                if (getNumRows() < 1) {
                    throw new javax.security.auth.login.FailedLoginException("Authentication Failed for " + userName);
                }
            } catch (javax.security.auth.login.FailedLoginException e) {
                // Rethrown as is so the generic catch below does not wrap it in a second
                // exception.
                throw e;
            } catch (Exception e) {
                Logger.logErr("User.login could not decrypt password", e);
                throw new javax.security.auth.login.FailedLoginException("Error authenticating: " + e.toString());
            }
        }
        // found record
        valid = true;
        isAnon = false;
        // The row count from whichever query ran last decides here.
        if (getNumRows() < 1) {
            valid = false;    // no record found
            Logger.logWarn("Authentication Failed: Invalid credentials for: " + toString());
            throw new javax.security.auth.login.FailedLoginException("Invalid Credentials");
        }
        // Runs only after valid is true, since getId, which the ACL queries use, returns -1 until
        // then.
        initACL();
        initOwnedACL();	// initialize rights to owned items
    }

    // doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null value stays null and is concatenated into the SQL as the text null.
        if (value == null) return null;
        return value.replace("'", "''");
    }

    public void setAttribute(String key, Object value) {
        if (attributes == null) attributes = new HashMap();	// transient, thus null after deserialization
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        if (attributes == null) {	// attributes are transient, thus null after deserialization
            attributes = new HashMap();
            return null;
        }
        return attributes.get(key);
    }

    @Override
    public boolean equals(Object principle) {
        // Equality and hashCode both delegate to ExtenDataObject, so they stay consistent with
        // each other.
        if (super.equals(principle)) return true;
        return false;
    }

    public String getFullName() {
        return toString();
    }

    public String getName() {
        // The Principal name is the LOGIN_NAME column of row 0, not the userName used at login.
        return this.getNodeName();
    }

    public String getNodeName() {
        return (String) getVal(0, "LOGIN_NAME");
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        // Yields "first last", or an empty string if reading fails; this text names the ACL and
        // appears in log lines.
        String u = "";
        try {
            u = getVal("first_name") + " " + getVal("last_name");
        } catch (Exception e) {
            Logger.logErr("User toString() failed.", e);
        }
        return u;
    }

    private Group findEveryoneGroup() {
        // Caches the result; the loop keeps the last group whose id matches EVERYONE_GROUP, and
        // needs groups loaded by initACL.
        if (everyone != null) return everyone;
        for (int i = 0; i < groups.length; i++) {
            if (String.valueOf(groups[i].getGroupId()).equals(AclEntry.EVERYONE_GROUP))
                everyone = groups[i];
        }
        return everyone;
    }

    public com.brilalor.security.SecureAcl getACL() {
        // Also covers deserialization, where the transient field comes back null.
        if (acl == null) { // recreates just in case
            initACL();
        }
        return acl;
    }

    @Override
    public com.brilalor.ExtenBean.PersistenceEngine getFactory() {
        // Each call refreshes the connection field from a UserFactory; factories of other types
        // are returned unchanged.
        com.brilalor.ExtenBean.PersistenceEngine f = super.getFactory();
        if (f == null) {
            Logger.logErr("User.getFactory() failed. Super factory is null");
            return null;
        }
        if (f instanceof UserFactory) {
            try {
                connection = ((UserFactory) f).getConn();
                // UserFactory.getConn already reconnects, but a RuntimeException from it or a
                // closed connection lands in the catch, which tries init once more.
                if (connection.isClosed()) throw new java.sql.SQLException("Connection closed");
            } catch (Exception e) {
                try {
                    ((UserFactory) f).init();
                } catch (Exception ee) {
                    Logger.logErr("User.getFactory() failed. UserFactory Database Connection Error: " + ee.toString());
                }
            }
        }
        return f;
    }

    public void initACL() {
        // Each call replaces the whole ACL, so entries added earlier are dropped.
        acl = new SecureAcl(this, "User ACL for " + toString());

        // load the user's groups plus the 'everyone' group
        String sSQL = "SELECT DISTINCT groups.* FROM groups, user_groups_idx WHERE " +
                "(user_groups_idx.group_id = groups.id AND " +
                "user_groups_idx.user_id =  " + getId() + ")" +
                " OR groups.id = " + AclEntry.EVERYONE_GROUP +
                " ORDER BY group_level DESC";
        if (DEBUG) Logger.logInfo("User.initACL: " + sSQL);
        Group g = new Group();
        g.setSQL(sSQL);
        g.setFactory(getFactory());
        try {
            if (DEBUG) Logger.logInfo("User.initACL: loading groups....");
            // On load failure the method returns with the new ACL still empty but non-null, so
            // checkAccess later denies rather than marking the user invalid.
            g.load();
            groups = g.getGroups();
            if (DEBUG) Logger.logInfo("done.");
        } catch (Exception e) {
            Logger.logErr("User.initACL() Initializing user " + toString() + " groups failed.", e);
            return;
        }

        if (groups == null) {
            Logger.logErr("User.initACL() Groups are null");
            return;
        }

        // set ACLs
        for (int i = 0; i < groups.length; i++) { // add group to user
            if (DEBUG) Logger.logInfo("User: adding user to group: " + groups[i].toString());
            // Registers this user in each group it was loaded with.
            groups[i].addMember(this);
            if (DEBUG) Logger.logInfo("done.");

            // Negative rights
            sSQL = "SELECT acls.* FROM acls WHERE type = 0 AND permission < 0 AND principal_id = " + groups[i].getStringVal(0, "id");
            if (DEBUG) Logger.logInfo("User: setting negative permissions....");
            AclEntry negativeEntry = new AclEntry();
            negativeEntry.setSQL(sSQL);
            negativeEntry.setFactory(getFactory());
            negativeEntry.setPrincipal(groups[i]);
            negativeEntry.setNegativePermissions();
            try {
                negativeEntry.load();
                // A failure for one group is logged, and that group's positive entry and the other
                // groups are still processed.
                acl.addEntry(this, negativeEntry);
            } catch (Exception e2) {
                Logger.logErr("User.initAcls() loading negative ACLS failed: ", e2);
            }
            if (DEBUG) Logger.logInfo("done.");

            // Positive rights
            sSQL = "SELECT acls.* FROM acls WHERE type = 0 AND permission >= 0 AND principal_id = " + groups[i].getStringVal(0, "id");
            if (DEBUG) Logger.logInfo("User: setting positive permissions....");
            AclEntry positiveEntry = new AclEntry();
            positiveEntry.setSQL(sSQL);
            positiveEntry.setFactory(getFactory());
            positiveEntry.setPrincipal(groups[i]);
            try {
                positiveEntry.load();
                acl.addEntry(this, positiveEntry);
            } catch (Exception e3) {
                Logger.logErr("User.initAcls() loading positive ACLS failed: ", e3);
            }
        }

        // now init by ownership
        if (DEBUG) Logger.logInfo("Initializing owner ACL for:" + toString());
        try {
            // Owned-item entries are added after all group entries.
            initOwnedACL();
        } catch (Exception e2) {
            e2.printStackTrace();
            Logger.logErr("User.initOwnedACL() failed during initACL().", e2);
        }
        if (DEBUG) Logger.logInfo("Done initializing ACL for:" + toString());

    }

    public void initOwnedACL() {
        // initACL itself ends by calling this method, so when the ACL is missing the owned entries
        // are loaded twice and the removal step below replaces the first copy.
        if (acl == null) initACL();    // the ACL must exist before owned entries are added

        // One row for each row in memesTable owned by this user's id, with a resource name
        // starting meme_ and OWNER_LEVEL as its permission.
        String sSQL = "SELECT  CONCAT('meme_',SUBSTR(" + memesTable + ".id,0)) as \"resource\", " + AclEntry.OWNER_LEVEL + " as \"permission\" FROM " + memesTable + " WHERE owner_id=" + this.getId();
        if (DEBUG) Logger.logInfo("User: setting owned item permissions....");
        AclEntry ownedEntry = new AclEntry();
        ownedEntry.setSQL(sSQL);
        ownedEntry.setFactory(getFactory());
        ownedEntry.setPrincipal(this);
        try {
            ownedEntry.load();
            // Entries whose text starts with "+User." are removed only when owned rows exist, so
            // repeated calls replace owner entries instead of stacking them; with no rows the
            // empty entry is still added.
            if (ownedEntry.getNumRows() > 0) {    // If some owned items, remove earlier owner entries
                java.util.Enumeration entries = acl.delegate.entries();
                while (entries.hasMoreElements()) {
                    AclEntry entry = (AclEntry) entries.nextElement();
                    if (entry.toString().indexOf("+User.") == 0) {
                        acl.removeEntry(this, entry);
                    }
                }
            }
            acl.addEntry(this, ownedEntry);
            if (DEBUG) Logger.logInfo("User.initOwnedACL for:" + toString() + " OK.");
        } catch (Exception e22) {
            e22.printStackTrace();
            Logger.logErr("User.initOwnedACL() for:" + toString() + " failed.", e22);
        }
    }

    public void setPassword(String s) throws Exception {
        // Stores the SHA hash that the second login attempt compares against, and store persists
        // it at once.
        s = com.brilalor.crypto.SHACrypter.doCrypt(s);
        setVal(passwordField, s);
        this.store();
    }

    /**
     * @return the passwordField
     */
    public String getPasswordField() {
        return passwordField;
    }

    /**
     * @param passwordField the passwordField to set
     */
    public void setPasswordField(String passwordField) {
        this.passwordField = passwordField;
    }

    /**
     * @return the userField
     */
    public String getUserField() {
        return userField;
    }

    /**
     * @param userField the userField to set
     */
    public void setUserField(String userField) {
        this.userField = userField;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return
     */
    public Map getGroupMap() {
        // Keyed by group toString, so two groups with the same name keep only the later one.
        Map m = new HashMap();
        for (int i = 0; i < groups.length; i++) {
            m.put(groups[i].toString(), groups[i]);
        }
        return m;
    }

    public List getGroupList() {
        // Keeps the group_level descending order from initACL.
        List m = new Vector();
        for (int i = 0; i < groups.length; i++) {
            m.add(groups[i]);
        }
        return m;
    }

    /**
     * @return the groups
     */
    public Group[] getGroups() {
        return groups;
    }

    /**
     * @param groups the groups to set
     */
    public void setGroups(Group[] groups) {
        this.groups = groups;
    }

    /**
     * @return the idfield
     */
    public String getIdfield() {
        return idField;
    }


    /**
     * @param idfield the idfield to set
     */
    public void setIdfield(String idfield) {
        this.idField = idfield;
    }

    /**
     * checks a user has access to a given resource (meme, method, etc)
     *
     * @param resource the resource to check
     * @param permission the permission requested on the resource
     * @return
     */
    public boolean checkAccess(Object resource, String permission) {
        try {
            com.brilalor.security.SecureAcl sacl = getACL();
            // A missing ACL after the rebuild attempt marks the user invalid, so getId returns -1
            // from then on.
            if (sacl == null) {
                valid = false; // bad user
                return false;
            }
            // Administrators skip the permission lookup entirely.
            if (isAdmin()) return true;

            // The permission name joins resource and action with a colon, e.g. resource meme_42
            // and action read give "meme_42:read".
            String permissionName = resource.toString() + ":" + permission;
            com.brilalor.security.Permission auth = new com.brilalor.security.Permission(permissionName);
            boolean granted = sacl.checkPermission(this, auth);
            if (!granted) // not explicit user rights - try 'owned' rights
            {
                // A miss reloads owned entries once, picking up items the user came to own after
                // the ACL was built.
                initOwnedACL();

                // try again
                granted = sacl.checkPermission(this, auth);
                if (!granted) Logger.logWarn("User.checkAccess " + resource + " by " + this.toString() + ": Access Denied");
            }
            return granted;
        } catch (Exception e) {
            Logger.logErr(this.toString() + " checkaccess failed.", e);
        }
        return false;
    }

    /**
     * @return the memesTable
     */
    public String getMemesTable() {
        return memesTable;
    }

    /**
     * @param memeTable the memesTable to set
     */
    public void setMemesTable(String memeTable) {
        this.memesTable = memeTable;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public void setValid(boolean b) {
        valid = b;
    }



    /**
     * Called from login; only a UserFactory has table and column settings to copy and a connection
     * to probe.
     */
    protected void checkDB() throws javax.security.auth.login.FailedLoginException {
        if (getFactory() instanceof UserFactory) {
            try {
                setTableName((((UserFactory) getFactory()).getUserTableName()));
                setPasswordField((((UserFactory) getFactory()).getUserPasswordField()));
                setUserField((((UserFactory) getFactory()).getUserField()));
                java.sql.Statement stmt = ((UserFactory) getFactory()).getConn().createStatement();
                java.sql.ResultSet rs = null;
                // The condition 0>1 matches no rows, so this only checks that the connection and
                // table answer; an SQLException triggers reconnection, and a failed reconnection
                // becomes a FailedLoginException.
                rs = stmt.executeQuery("SELECT * FROM " + this.getTableName() + " WHERE 0>1");
                stmt.close();
                rs.close();
            } catch (java.sql.SQLException e) {
                // reinitialize the connection
                try {
                    ((UserFactory) getFactory()).init();
                } catch (Exception sse) {
                    throw new javax.security.auth.login.FailedLoginException("Security Subsystem Database Connection Error: " + sse.toString());
                }
            }
        }

    }
}
