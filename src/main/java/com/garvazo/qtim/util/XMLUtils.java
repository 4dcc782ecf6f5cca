/*
 * Translates between the client's XML messages and its bean objects. Request builders put the
 * message fields into a HashMap and pass it to createRequestXML, which writes each entry as a
 * child element of one root element and strips the XML declaration from the front;
 * createContactsConcernRequestXML writes the same shape plus a nested id list itself. Response
 * parsers feed the string to an Android pull parser and fill a bean from the text of the tags they
 * recognise, ignoring all other tags. The department helpers rebuild a tree from parentId links,
 * search and walk it, store it through the DAOs and produce one member request per node, while the
 * static counters sendCnt and receiveCnt tally member requests built and member responses parsed
 * until init clears them.
 */
package com.garvazo.qtim.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.bean.ContactInfo;
import com.garvazo.qtim.bean.Department;
import com.garvazo.qtim.bean.DepartmentResult;
import com.garvazo.qtim.bean.Group;
import com.garvazo.qtim.bean.GroupResult;
import com.garvazo.qtim.bean.LoginResult;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.bean.UserState;
import com.garvazo.qtim.data.ChatMessageData;
import com.garvazo.qtim.data.ConversationData;
import com.garvazo.qtim.db.DepartmentDao;
import com.garvazo.qtim.db.UsersDao;
import com.garvazo.qtim.message.ClientOutputThread;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static members; the sole shared state is the two counters, which the member request
 * and member response helpers update.
 */
public class XMLUtils {

    /**
     * Log tag for the verbose and debug output of the department, chat and member helpers; getCMD,
     * getResult and the request builders log under the literal "tag" instead.
     */
    private final static String TAG = "XMLUtils";
    /**
     * Incremented before logging in sendDepartMemberReq and getDepartMemberReq, once per request
     * built, so after init the first logged request is number 1; both methods add to this same
     * counter.
     */
    public static int sendCnt = 0;
    /**
     * Incremented once per getDepartment call, in its closing log line, after any parse error has
     * already been caught.
     */
    public static int receiveCnt = 0;

    /**
     * Resets both counters to zero so a new batch of member requests and responses is numbered
     * from 1 in the logs; nothing else in this class calls it.
     */
    public static void init() {
        sendCnt =0;
        receiveCnt = 0;
    }
    
    /**
     * Parses a login response into a LoginResult. The object is created at the START_DOCUMENT
     * event, so a response without any recognised tag still yields an empty, non-null LoginResult;
     * null comes back only when setInput or getEventType throws first. Each recognised tag copies
     * its text into one setter, unknown tags are ignored, and a repeated tag overwrites the
     * earlier value.
     */
    public static LoginResult getLoginResult(String resultXML) {
        LoginResult result = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            // String.getBytes() encodes with the platform default charset, which on Android is
            // UTF-8, matching the encoding passed to setInput on the next line.
            InputStream is = new ByteArrayInputStream(resultXML.getBytes());
            parser.setInput(is, "UTF-8");
            // Right after setInput the current event is START_DOCUMENT, so the loop's first pass
            // runs the START_DOCUMENT branch before any tag is seen.
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    result = new LoginResult();
                    break;
                case XmlPullParser.START_TAG:
                    // A null result here means START_DOCUMENT was never handled; the break then
                    // skips the tag instead of dereferencing null.
                    if ( result == null)
                        break;
                    if (parser.getName().equals("sessionID")) {
                        // nextText returns the element's text and leaves the parser on its
                        // END_TAG, so the parser.next() at the bottom of the loop moves past the
                        // closed element rather than reading it again.
                        result.setSessionID(parser.nextText());
                    }
                    else if (parser.getName().equals("result")) {
                        // Numeric flag: text "1" gives success, "0" or any other integer gives
                        // failure. Non-numeric or empty text makes parseInt throw
                        // NumberFormatException, which the catch blocks below do not handle, so it
                        // reaches the caller.
                        result.setSuccess(1 == Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("err")) {
                        result.setReason(parser.nextText());                      
                    }
                    else if (parser.getName().equals("userName")) {
                        result.setUserName(parser.nextText());
                    }
                    else if (parser.getName().equals("departId")) {
                        result.setDepartId(parser.nextText());
                    }
                    else if (parser.getName().equals("nickName")) {
                        result.setNikeName(parser.nextText());
                    }
                    else if (parser.getName().equals("userSig")) {
                        result.setUserSig(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
            // Closing a ByteArrayInputStream has no effect, so leaving it unclosed on the
            // exception paths holds no resource.
            if (is!=null)
            is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the text of the last cmd element anywhere in the document; with no cmd element, or a
     * parse error before one, the result is the empty string. For example, a document whose cmd
     * element holds sendMsg yields "sendMsg".
     */
    public static String getCMD(String resultXML) {
        String cmd = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream is = new ByteArrayInputStream(resultXML.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("cmd")) {
                        cmd = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("tag", "cmd=====" + cmd);
        return cmd;
    }

    /**
     * Reports whether the response's last result element holds exactly the text "1". The text is
     * compared as a string, not parsed, so "0", " 1", "01", a missing element or a parse error all
     * give false, and no NumberFormatException can arise.
     */
    public static boolean getResult(String resultXML) {
        String result = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream is = new ByteArrayInputStream(resultXML.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("result")) {
                        result = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("tag", "result=====" + result);
        return result.equals("1") ? true : false;
    }

    /**
     * Builds the login request. The password is written exactly as given, with no hashing here,
     * and domain is always the literal "9000". Output element order follows createRequestXML's
     * HashMap iteration, not the order of these put calls.
     */
    public static String createLoginRequestXML(String userName, String md5Password) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", "req");
        paramMap.put("cmd", "login");
        paramMap.put("userName", userName);
        paramMap.put("userPsw", md5Password);
        paramMap.put("domain", "9000");
        return createRequestXML(paramMap);
    }

    /**
     * Builds the department list request with sessionID, type and cmd only.
     */
    public static String createDepartmentRequestXML(String sessionID) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sessionID", sessionID);
        paramMap.put("type", "req");
        paramMap.put("cmd", "depart");
        return createRequestXML(paramMap);
    }

    /**
     * Builds the addTracked request: the sessionID, type and cmd elements followed by a list
     * element with one id child per integer, in list order. The id list is nested, which
     * createRequestXML's flat key/value output cannot express, so the serializer is driven
     * directly here. An empty list returns the empty string without building any XML, and a
     * serializer failure also returns "", so callers see the same value for both.
     */
    public static String createContactsConcernRequestXML(String sessionID, ArrayList<Integer> arraylist) {
        String xmlString;
        if (arraylist.size() == 0)
            xmlString = "";
        else {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("sessionID", sessionID);
            paramMap.put("type", "req");
            paramMap.put("cmd", "addTracked");
            // creating xml Serializer.
            XmlSerializer xmlSerializer = Xml.newSerializer();
            // The serializer writes into this in-memory buffer; its text is read only after
            // endDocument.
            StringWriter sw = new StringWriter();
            try {
                // setting the output in the Writer.
                xmlSerializer.setOutput(sw);
                // start Document
                xmlSerializer.startDocument("utf-8", true);
                // A null namespace makes every tag a plain, unprefixed name.
                String nameSpace = null;
                xmlSerializer.startTag(nameSpace, "JoyIM");
                // Key order comes from HashMap iteration, so the three header elements may appear
                // in any order.
                Set<String> keys = paramMap.keySet();
                Iterator<String> keysIterator = keys.iterator();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    String value = paramMap.get(key);
                    // <key>
                    xmlSerializer.startTag(nameSpace, key);
                    // TextUtils.isEmpty is true for both null and "", so such values still produce
                    // an empty element instead of being dropped.
                    if (!TextUtils.isEmpty(value)) {
                        xmlSerializer.text(value);
                    }
                    // </key>
                    xmlSerializer.endTag(nameSpace, key);
                }

                // Example: a list holding 5 and 7 becomes a list element with two id children
                // holding "5" and "7", placed after the header elements and inside the root.
                xmlSerializer.startTag(nameSpace, "list");
                for (int i = 0; i < arraylist.size(); i++) {
                    xmlSerializer.startTag(nameSpace, "id");
                    xmlSerializer.text(arraylist.get(i).toString());
                    xmlSerializer.endTag(nameSpace, "id");
                }
                xmlSerializer.endTag(nameSpace, "list");
                xmlSerializer.endTag(nameSpace, "JoyIM");
                xmlSerializer.endDocument();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return "";
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return "";
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
            xmlString = sw.toString();

            // The length is only logged; the stripping below measures the same literal again.
            int titleLength = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>".length();
            Log.i("tag", "title lenght========" + titleLength);
            // Removes the XML declaration so the message starts at the root element. The test is
            // an exact string match, so a declaration written with any other quoting or spacing
            // stays in the output.
            if (xmlString.startsWith("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>")) {
                xmlString = xmlString.substring("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>".length());
            }
        }
        return xmlString;
    }

    /**
     * Builds the group list request with sessionID, type and cmd only.
     */
    public static String createGroupRequestXML(String sessionID) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sessionID", sessionID);
        paramMap.put("type", "req");
        paramMap.put("cmd", "group");
        return createRequestXML(paramMap);
    }

    /**
     * 请求报文具体格式由调用来保证
     */
    public static String createRequestXML(HashMap<String, String> paramMap) {
        // creating xml Serializer.
        XmlSerializer xmlSerializer = Xml.newSerializer();
        // Collects serializer output in memory; read only after endDocument has written the
        // closing tags.
        StringWriter sw = new StringWriter();
        String xmlString;
        try {
            // setting the output in the Writer.
            xmlSerializer.setOutput(sw);
            // start Document
            xmlSerializer.startDocument("utf-8", true);
            String nameSpace = null;
            // Every parameter becomes a direct child of this single root element, so the message
            // is one level deep.
            xmlSerializer.startTag(nameSpace, "JoyIM");
            // Keys come back in HashMap order, not insertion order, so callers cannot control
            // element order; a key put twice appears once, with its last value.
            Set<String> keys = paramMap.keySet();
            Iterator<String> keysIterator = keys.iterator();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                String value = paramMap.get(key);
                // <key>
                xmlSerializer.startTag(nameSpace, key);
                // Null or empty values still write their element, empty, so every key in the map
                // appears in the output; for example "company" mapped to "" becomes an empty
                // company element.
                if (!TextUtils.isEmpty(value)) {
                    xmlSerializer.text(value);
                }
                // </key>
                xmlSerializer.endTag(nameSpace, key);
            }
            // </JoyIM>
            xmlSerializer.endTag(nameSpace, "JoyIM");
            // end Document
            xmlSerializer.endDocument();
        } catch (IllegalArgumentException e) {
            // On any serializer failure the caller gets "" rather than half-written XML.
            e.printStackTrace();
            return "";
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        xmlString = sw.toString();

        int titleLength = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>".length();
        Log.i("tag", "title lenght========" + titleLength);

        // 去掉发出的xml头部
        if (xmlString.startsWith("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>")) {
            // The substring starts right after the declaration, so the result begins at the
            // opening root tag with no leading text.
            xmlString = xmlString.substring("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>".length());
        }

        return xmlString;
    }

    /**
     * Parses a status push into one UserState per item element. The list is created only when a
     * list element opens, so a reply without one returns null rather than an empty list, and a
     * parse error returns the items completed so far. Each item's status and userID are read as
     * integers; non-numeric text throws NumberFormatException to the caller.
     */
    public static ArrayList<UserState> parseUserState(String resultXML) {
        UserState us = null;
        XmlPullParser parser = Xml.newPullParser();
        ArrayList<UserState> stateArray = null;
        try {
            InputStream is = new ByteArrayInputStream(resultXML.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    // This break leaves only the switch, not the loop: the err start tag itself is
                    // skipped and parsing goes on with the next event, including any later list or
                    // items.
                    if (parser.getName().equals("err")) {
                        break;
                    }
                    if (parser.getName().equals("list")) {
                        stateArray = new ArrayList<UserState>();
                    }
                    else if (parser.getName().equals("item")) {
                        // A fresh UserState per item; status and userID are expected after an
                        // item's start tag, since they write into this object.
                        us = new UserState();
                    }
                    else if (parser.getName().equals("status")) {
                        us.setUserState(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("userID")) {
                        us.setUserId(Integer.parseInt(parser.nextText()));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The entry is added on the item's end tag, after all its child fields are
                    // set; items are expected inside a list element, which created stateArray.
                    if ("item".equals(parser.getName())) {
                        stateArray.add(us);
                    }
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stateArray;
    }

    /**
     * Parses the group list reply. Each group element opens a new Group that collects id, name,
     * creatorID, type, bulletin, theme and time until its end tag appends it. The groups list
     * exists from the start, but it is attached to the result only when the closing root tag is
     * reached, so a document cut off by a parse error returns a result without groups.
     */
    public static GroupResult getGroupResult(String resultXML) {
        GroupResult result = null;
        ArrayList<Group> groups = new ArrayList<Group>();
        Group group = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream is = new ByteArrayInputStream(resultXML.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                case XmlPullParser.START_DOCUMENT: {
                    result = new GroupResult();
                }
                    break;
                case XmlPullParser.START_TAG: {
                    if (result == null) {
                        break;
                    }
                    // Leaves only the switch; the err start tag is skipped and its later siblings
                    // are still parsed.
                    if (parser.getName().equals("err")) {
                        break;
                    }
                    if (parser.getName().equals("result")) {
                        // Same integer flag as the login reply: 1 is success, other integers
                        // failure, and non-numeric text throws to the caller.
                        result.setSuccess(Integer.parseInt(parser.nextText()) == 1);
                    }
                    else if (parser.getName().equals("list")) { 
                    }
                    else if (parser.getName().equals("group")) { 
                        // Starts a group; the child tags below write into it only while it is
                        // open.
                        group = new Group();
                    }
                    else if (parser.getName().equals("id")) { 
                        // The null checks make child tags outside any group, for example an id or
                        // type element before the first group, be ignored instead of assigned to
                        // nothing.
                        if (group != null) {
                            group.setGroupId(Integer.parseInt(parser.nextText()));
                        }
                    }
                    else if (parser.getName().equals("name")) {
                        if (group != null) {
                            group.setGroupName(parser.nextText());
                        }
                    }
                    else if (parser.getName().equals("creatorID")) {
                        if (group != null) {
                            group.setCreatorID(Integer.parseInt(parser.nextText()));
                        }
                    }
                    else if (parser.getName().equals("type")) {
                        if (group != null) {
                            group.setType(Integer.parseInt(parser.nextText()));
                        }
                    }
                    else if (parser.getName().equals("bulletin")) {
                        if (group != null) {
                            group.setBulletin(parser.nextText());
                        }
                    }
                    else if (parser.getName().equals("theme")) {
                        if (group != null) {
                            group.setTheme(parser.nextText());
                        }
                    }
                    else if (parser.getName().equals("time")) { 
                        if (group != null) {
                            group.setTime(parser.nextText());
                        }
                    }

                    break;
                }
                case XmlPullParser.END_TAG: {
                    
                    // Appending at the end tag and then clearing group means tags between this
                    // point and the next group start are ignored by the null checks.
                    if ("group".equals(parser.getName())) {
                        groups.add(group);
                        group = null;
                    }
                    else if ("JoyIM".equals(parser.getName())) {
                        // The collected list is attached only here, on the closing tag of the root
                        // element the code compares against.
                        result.setGroups(groups);
                    }
                    break;
                }
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses the department list and builds the tree while parsing. Departments with parentId 0 go
     * straight into the top-level list; any other department is attached under the first
     * department in the tree built so far whose id equals its parentId, and is dropped when none
     * is found. Element order therefore matters: with A (id 1, parent 0) before B (id 2, parent
     * 1), B lands in A's sub list, but with B first, B finds no parent and is lost.
     */
    public static DepartmentResult getDepartmentResult1(String msg) {
        DepartmentResult result = null;
        ArrayList<Department> departments = null;
        Department department = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream is = new ByteArrayInputStream(msg.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                case XmlPullParser.START_DOCUMENT:
                {
                    result = new DepartmentResult();
                    // The top-level list is created with the result, so it exists before any
                    // depart end tag arrives.
                    departments = new ArrayList<Department>();
                    break;
                }
                case XmlPullParser.START_TAG:
                {
                    if (result == null) {
                        break;
                    }
                    {
                    	if (parser.getName().equals("sessionID")) {
                            // sessionID is parsed as an integer here, whereas LoginResult keeps it
                            // as text.
                            result.setSessionID(Integer.parseInt(parser.nextText()));
                        }
                        else if (parser.getName().equals("err")) {
                            // This break exits the switch, not the loop, so only the err start tag
                            // is skipped.
                            break;
                        }
                        else if (parser.getName().equals("result")) {
                            result.setSuccess(Integer.parseInt(parser.nextText()) == 1? true:false);
                        }
                        else if (parser.getName().equals("depart")) {
                            // A new Department per depart element; id, name and parentId outside
                            // one are ignored by the null checks below.
                            department = new Department();
                        }
                        else if (parser.getName().equals("id")) {
                            if (department != null) {
                                department.setDepartmentId(Integer.parseInt(parser.nextText()));
                            }
                        }
                        else if (parser.getName().equals("name")) {
                            if (department != null) {
                                department.setDepartmentName(parser.nextText());
                            }
                        }
                        else if (parser.getName().equals("parentId")) {
                            if (department != null) {
                                department.setParentId(Integer.parseInt(parser.nextText()));
                            }
                        }
                    }

                    break;
                }
                case XmlPullParser.END_TAG: {
                    if ("depart".equals(parser.getName())) {
                        // no parent node, level 1
                        if (department.getParentId() == 0) {
                            // parentId 0 marks a top-level department.
                            departments.add(department);
                        } else {
                            // Searches depth first through the tree built so far, so only
                            // departments already added, directly or nested, can be found.
                            Department parentDepartment = getDepartParent(departments, department);
                            if (parentDepartment != null) { 
                                parentDepartment.getSubDepartList().add(department);
                            }
                        }
                        // Cleared so stray id or name tags before the next depart element are
                        // ignored.
                        department = null;
                    }
                    else if ("JoyIM".equals(parser.getName())) {
                        // The list is attached only when the closing root tag is reached.
                        result.setDepartments(departments);
                    }
                    break;
                } 
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Parses the department list into a flat list first and builds the tree afterwards with
     * rankDeparts, so depart elements may arrive in any order. The id, name and parentId tags
     * write into the current Department without a null check, so they are expected only inside
     * depart elements.
     */
    public static DepartmentResult getDepartmentResult(String msg) {
        DepartmentResult result = null;
        ArrayList<Department> departments = null;
        Department department = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream is = new ByteArrayInputStream(msg.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                // Read once per event; only the START_TAG and END_TAG branches use it, and there
                // it holds the tag name.
                String nodeName=parser.getName();
                Log.v(TAG,"----getDepartmentResult nodeName="+nodeName);
                switch (type) {

                case XmlPullParser.START_DOCUMENT:
                {
                    result = new DepartmentResult();
                    departments = new ArrayList<Department>();
                    break;
                }
                case XmlPullParser.START_TAG:
                {
                    if (nodeName.equals("sessionID")) {
                        result.setSessionID(Integer.parseInt(parser.nextText()));
                    }
                    else if (nodeName.equals("err")) {
                        break;
                    }
                    else if (nodeName.equals("result")) {
                        result.setSuccess(Integer.parseInt(parser.nextText()) == 1? true:false);
                    }
                    else if (nodeName.equals("group")) { 
                        // Only the group start tag itself is skipped; the parser still visits its
                        // children on later passes.
                        break;
                    }
                    else if (nodeName.equals("depart")) {
                    	Log.d(TAG, "getDepartmentResult() START_TAG depart");
                        department = new Department();
                    }
                    else if (nodeName.equals("id")) {
                        department.setDepartmentId(Integer.parseInt(parser.nextText()));
                    }
                    else if (nodeName.equals("name")) {
                        department.setDepartmentName(parser.nextText());
                    }
                    else if (nodeName.equals("parentId")) {
                        department.setParentId(Integer.parseInt(parser.nextText()));
                    }

                    break;
                }
                case XmlPullParser.END_TAG: {
                    
                    // Every department, nested or not, goes into the flat list; rankDeparts sorts
                    // out the hierarchy once parsing ends.
                    if ("depart".equals(nodeName)) {
                    	Log.v(TAG,"getDepartmentResult()----add--"+department.getDepartmentName());
                        departments.add(department);
                        department = null;
                    }
                    else if ("JoyIM".equals(nodeName)) {
                    }
                    break;
                } 
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: flat [C (id 3, parent 2), A (id 1, parent 0), B (id 2, parent 1)] ranks into
        // [A], with A's sub list [B] and B's sub list [C]. Departments whose parent chain never
        // reaches 0 stay out of the tree; rankDeparts removes what it places, so departments
        // shrinks to those leftovers.
        ArrayList<Department> rankList = new ArrayList<Department>();
        rankDeparts(departments,rankList,0);
        // The result exposes only the ranked tree, not the flat list.
        result.setDepartments(rankList);
        return result;
    }
    
    /**
     * Moves every department whose parentId equals id from originalList into rankedList, keeping
     * their scan order, then recurses for each entry of rankedList with its own sub list and id.
     * Placed departments are removed from originalList, so each lands at most once and the
     * recursion ends when a level finds no children. Both lists are modified in place; departments
     * never reached from the starting id stay behind in originalList.
     */
    public static void rankDeparts(ArrayList<Department> originalList,ArrayList<Department> rankedList,int id) {
    	Department depart;
    	for (int i=0;i<originalList.size();i++) {
    		depart = originalList.get(i);
    		// On the first call id is 0, which selects the top-level departments.
    		if (depart.getParentId() == id) {
    			rankedList.add(depart);
    			originalList.remove(i);
    			// the next element has moved to index i
    			i--;
    		}
    	}
    	// Recurses over every entry of rankedList, including any it held before this call, each
    	// with its own department id as the new parent key.
    	if (rankedList.size()>0) {
    		for (int j=0;j<rankedList.size();j++)
    		    rankDeparts(originalList,rankedList.get(j).getSubDepartList(),rankedList.get(j).getDepartmentId());
    	}
    }
    
    /**
     * Finds the department with the given id anywhere in the tree, depth first: each department is
     * compared before its sub list is searched, and the first match in that order is returned. A
     * null list, an empty list or no match returns null. Example: searching id 7 in [A (id 1, subs
     * [B (id 7)]), C (id 7)] returns B, found inside A before C is reached.
     */
    public static Department getIndicateDepart(List<Department> list, int id) {
        if(list != null) {
        	Log.v(TAG,"getIndicateDepart() id="+id);
            Department department = null;
            for (int i = 0; i < list.size(); i++) {
                Log.v(TAG,"getIndicateDepart() list.get(i).getDepartmentId()="+list.get(i).getDepartmentId()+" ,i="+i);
            	if (list.get(i).getDepartmentId() == id) {
                    department = list.get(i);
                }
                else if (list.get(i).getSubDepartList().size()>0) {
                    department = getIndicateDepart(list.get(i).getSubDepartList(), id);
                }
                else {
                    department = null;
                }
                if (department != null) {
                    return department;
                }
            }
            // Reaching this line means no index matched, so department is null here.
            return department;
        }
        return null;
    }
    
    /**
     * Walks the department tree and passes every listed user to userDao.insert. A department's sub
     * departments are processed before its own users, so users of deeper levels are inserted
     * first. A user listed in two departments is passed to insert twice; what a repeat insert does
     * is up to UsersDao.
     */
    public static void saveUsers(UsersDao userDao,List<Department> list) {
        if(list != null) {
            List<Department> dlist;
            List<User> users;
            for (int i = 0; i < list.size(); i++) {
                 dlist = list.get(i).getSubDepartList();
                 users = list.get(i).getUsers();
                 // Null and empty sub lists both end the descent at this department.
                 if ((dlist !=null)&& (dlist.size() > 0)) {
                     saveUsers(userDao,dlist);
                 }
                 // A null user list is skipped; the department's sub departments were already
                 // handled above.
                 if (users != null) {
                     for (int j=0;j<users.size();j++) {
                         userDao.insert(users.get(j));
                     }
                 }
            }
        }
    }
    
    /**
     * Inserts every department in the tree through departDao in pre-order: a department is
     * inserted before any of its sub departments, and siblings keep list order.
     */
    public static void saveDepartments(DepartmentDao departDao,List<Department> list) {
        if (list != null) {
            List<Department> dlist;
            for (int i = 0; i < list.size(); i++) {
                departDao.insert(list.get(i));
                dlist = list.get(i).getSubDepartList();
                if ((dlist !=null)&& (dlist.size() > 0)) {
                    saveDepartments(departDao,dlist);
                }
            }
        }
    }
    
    /**
     * Depth-first search for the department whose id equals the given department's parentId. Each
     * node is compared before its sub list is searched, nodes with empty sub lists skip the
     * recursion, and the first match is returned; a null list or no match returns null.
     * getDepartmentResult1 calls it with the partly built tree, so only departments already added
     * can be found.
     */
    public static Department getDepartParent(List<Department> list, Department department) {
        if(null != list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getDepartmentId() == department.getParentId()) {
                    return list.get(i);
                }
                else if (list.get(i).getSubDepartList().size() == 0) {
                    // Leaf: nothing below to search, so move to the next sibling.
                    continue;
                }
                Department parent = getDepartParent(list.get(i).getSubDepartList(), department);
                if (parent != null) {
                    return parent;
                }
            }
            return null;
        }
        return null;
    }
    
    /**
     * Sends one member request per department in the tree through out.setMsg. Sub departments are
     * handled before the department itself, so the deepest levels are requested first. After each
     * request the calling thread sleeps 100 ms, so a tree of 30 departments holds the caller for
     * at least 3 seconds.
     */
    public static void sendDepartMemberReq(ClientOutputThread out, int sessionId,List<Department> list) {
    if(list != null) {    	
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSubDepartList().size() > 0) {
                    sendDepartMemberReq(out, sessionId,list.get(i).getSubDepartList());
                }
                // The request carries the numeric session id and this department's id, built by
                // createDepartmentMemberRequestXML.
                out.setMsg(createDepartmentMemberRequestXML(sessionId,list.get(i).getDepartmentId()));

                // Pre-increment, so after init the first request is logged as 1.
                Log.v(TAG,"--sendDepartMemberReq----- "+(++sendCnt)+" --- id="+list.get(i).getDepartmentId()+" , name="+list.get(i).getDepartmentName());
                try {
                    // The pause spaces out consecutive requests handed to out. An interrupt only
                    // prints a stack trace and the loop goes on; catching InterruptedException
                    // clears the thread's interrupted status, so later sleeps pause normally.
                    Thread.sleep(100); 
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Same traversal and order as sendDepartMemberReq, but appends each request string to reqList
     * instead of sending it, with no pause. It adds to the shared sendCnt as well, so running both
     * methods without init in between numbers the second batch after the first.
     */
    public static void getDepartMemberReq(ArrayList<String> reqList,int sessionId,List<Department> list) {
        if(list != null) {     
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getSubDepartList().size() > 0) {
                        getDepartMemberReq(reqList, sessionId,list.get(i).getSubDepartList());
                    }
                    reqList.add(createDepartmentMemberRequestXML(sessionId,list.get(i).getDepartmentId()));

                    Log.v(TAG,"--getDepartMemberReq----- "+(++sendCnt)+" --- id="+list.get(i).getDepartmentId()+" , name="+list.get(i).getDepartmentName());
                }
         }
    }
    
    public static int getMessageType(String msg) {
        return 0;
    }
    
    /**
     * Parses a single chat message, keeping only time, from and msg; sessionID, result, err, item
     * and to are recognised but left unread. Fields are overwritten on every occurrence, so a
     * document with several items yields the last time, from and msg, which may come from
     * different items if one lacks a field.
     */
    public static ChatMessageData getChatMessageResult(String msg) {
        ChatMessageData chatMessageData = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream is = new ByteArrayInputStream(msg.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                case XmlPullParser.START_DOCUMENT:
                    chatMessageData= new ChatMessageData();
                    break;
                case XmlPullParser.START_TAG:
                    if ( chatMessageData == null )
                        break;
                    if (parser.getName().equals("sessionID")) {
                    }
                    else if (parser.getName().equals("result")) {
                    }
                    else if (parser.getName().equals("err")) {
                    }
                    else if (parser.getName().equals("item")) {
                    }                   
                    else if (parser.getName().equals("time")) {
                        chatMessageData.setMessageTime(parser.nextText());
                    }
                    else if (parser.getName().equals("from")) {
                        // The sender id must be an integer; other text throws
                        // NumberFormatException out of the method.
                        chatMessageData.setFromUserId(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("to")) {
                    }
                    else if (parser.getName().equals("msg")) {
                        chatMessageData.setMessage(parser.nextText());
                    }

                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return chatMessageData;
    }
    
    /**
     * Parses a list of one-to-one messages. The result list exists from the start, so the method
     * returns an empty list rather than null when no item is found, and after a parse error it
     * returns the items completed so far. Each item becomes a ChatMessageData typed as
     * MESSAGETYPE_USER with TYPE_TEXT content.
     */
    public static ArrayList<ChatMessageData> getChatMessageList(String msg) {
        ChatMessageData chatMessageData = null;
        XmlPullParser parser = Xml.newPullParser();
        ArrayList<ChatMessageData> chatList = new ArrayList<ChatMessageData>();
        try {
            InputStream is = new ByteArrayInputStream(msg.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {

                // getName is null for non-tag events, so those log lines show null.
                Log.v(TAG,"----getChatMessageList nodeName="+parser.getName());
                switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ( parser.getName().equals("sessionID")) {
                    }
                    else if (parser.getName().equals("result")) {
                    }
                    else if (parser.getName().equals("err")) {
                    }
                    else if (parser.getName().equals("chat")) {
                    }
                    else if(parser.getName().equals("item")){
                        // time, from, to and msg are expected inside an item, because they write
                        // into the object created here.
                        chatMessageData = new ChatMessageData();
                        chatMessageData.setMessageType(Constants.MESSAGETYPE_USER);
                    }
                    else if (parser.getName().equals("time")) {
                        chatMessageData.setMessageTime(parser.nextText());
                    }
                    else if (parser.getName().equals("from")) {
                        chatMessageData.setFromUserId(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("to")) {
                        chatMessageData.setToUserId(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("msg")) {
                        chatMessageData.setMessage(parser.nextText());
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if(parser.getName().equals("item")){
                    	Log.v(TAG,"----getChatMessageList add="+chatMessageData.getMessage());
                        // Content type is set at the end tag, after all fields are read; the
                        // object is then added and cleared, so each item produces its own
                        // instance.
                        chatMessageData.setType(Constants.TYPE_TEXT);
                        chatList.add(chatMessageData);
                        chatMessageData = null;
                    }
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return chatList;
    }
    
    /**
     * Parses a list of group messages. The list is created by a list element, so a reply without
     * one returns null. Each entry is opened by a group element but appended on an item end tag,
     * where it is retyped from MESSAGETYPE_USER to MESSAGETYPE_TROOP, given TYPE_TEXT and keyed by
     * its group id.
     */
    public static ArrayList<ChatMessageData> getChatMessageListFG(String msg) {
        ArrayList<ChatMessageData> chatList = null;
        ChatMessageData chatMessageData = null;

        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream is = new ByteArrayInputStream(msg.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("sessionID")) {
                    }
                    else if (parser.getName().equals("result")) {
                    }
                    else if (parser.getName().equals("err")) {
                    }
                    else if (parser.getName().equals("list")) {
                        chatList = new ArrayList<ChatMessageData>();
                    }
                    else if (parser.getName().equals("group")) {
                        // A new entry per group element, provisionally typed as a user message;
                        // the type is replaced when an item end tag follows.
                        chatMessageData = new ChatMessageData();
                        chatMessageData.setMessageType(Constants.MESSAGETYPE_USER);
                    }
                    else if (parser.getName().equals("time")) {
                        chatMessageData.setMessageTime(parser.nextText());
                    }
                    else if (parser.getName().equals("userName")) {
                        chatMessageData.setFromUserName(parser.nextText());
                    }
                    else if (parser.getName().equals("fromID")) {
                        chatMessageData.setFromUserId(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("groupId")) {
                        // The groupId text is stored as the recipient id.
                        chatMessageData.setToUserId(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("msg")) {
                        chatMessageData.setMessage(parser.nextText());
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("item")) {
                        // relativeId takes the group id, so the message is tied to its group
                        // rather than to a single user.
                        chatMessageData.setRelativeId(chatMessageData.getToUserId());
                        chatMessageData.setMessageType(Constants.MESSAGETYPE_TROOP);
                        chatMessageData.setType(Constants.TYPE_TEXT);
                        // chatMessageData is not cleared after being added, so it stays the
                        // current entry until the next group start tag replaces it.
                        chatList.add(chatMessageData);
                    }
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return chatList;
    }
    
    /**
     * Summarises a one-to-one message list into a single ConversationData. time, from, to and msg
     * overwrite on every occurrence, so the summary carries the values read last, and each msg
     * element adds one to the unread count. Example: three items give an unread count of 3 and the
     * third item's text as lastMessage.
     */
    public static ConversationData getConversationInfoFC(String msg) {
        ConversationData conversationData = null;
        XmlPullParser parser = Xml.newPullParser();
        // Counts msg elements; becomes the unread count.
        int cnt = 0;
        try {
            InputStream is = new ByteArrayInputStream(msg.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                case XmlPullParser.START_DOCUMENT:
                	conversationData = new ConversationData();
                    break;
                case XmlPullParser.START_TAG:
                    if ((conversationData == null)) {
                        break;
                    }
                    if (parser.getName().equals("sessionID")) {
                    }
                    else if (parser.getName().equals("result")) {
                    }
                    else if (parser.getName().equals("err")) {
                    }
                    else if (parser.getName().equals("item")) {
                    }
                    else if (parser.getName().equals("time")) {
                    	conversationData.setDate(parser.nextText());
                    }
                    else if (parser.getName().equals("from")) {
                    	conversationData.setFromUserId(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("to")) {
                    	conversationData.setToUserId(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("msg")) {
                    	conversationData.setLastMessage(parser.nextText());
                        cnt ++;
                    }

                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
            // Type and unread count are set inside the try, only after a complete parse; a parse
            // error leaves them unset on the returned object.
            conversationData.setConversationType(Constants.MESSAGETYPE_USER);
            conversationData.setUnReadCnt(cnt);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return conversationData;
    }
    
    /**
     * Same idea for a group message list, reading fromID, userName and groupId; the group id is
     * stored as toUserId. The conversation type and unread count are set after the try, whatever the
     * parse outcome.
     */
    public static ConversationData getConversationInfoFG(String msg) {
        ConversationData conversationData = null;
        XmlPullParser parser = Xml.newPullParser();
        // One per msg element; stored as the unread count after parsing.
        int cnt = 0;
        
        try {
            InputStream is = new ByteArrayInputStream(msg.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                case XmlPullParser.START_DOCUMENT:
                	
                	conversationData = new ConversationData();
                    break;
                case XmlPullParser.START_TAG:
                    if ((conversationData == null)) {
                        break;
                    }
                    if (parser.getName().equals("sessionID")) {
                    }
                    else if (parser.getName().equals("result")) {
                    }
                    else if (parser.getName().equals("err")) {
                    }
                    else if (parser.getName().equals("group")){
                        // The group element's text becomes the conversation's display name;
                        // nextText requires that element to hold text only, and child elements
                        // inside it make the parser throw, which the catch below reports.
                        conversationData.setRelativeName(parser.nextText());
                    }
                    else if (parser.getName().equals("time")) {
                    	conversationData.setDate(parser.nextText());
                    }
                    else if (parser.getName().equals("fromID")) {
                        conversationData.setFromUserId(Integer.parseInt(parser.nextText()));;
                    }
                    else if (parser.getName().equals("userName")) {
                       conversationData.setFromUserName(parser.nextText());
                    }
                    else if (parser.getName().equals("groupId")) {
                        // groupId is kept as toUserId, so the recipient of a group conversation is
                        // the group.
                        conversationData.setToUserId(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("msg")) {
                        conversationData.setLastMessage(parser.nextText());
                        cnt ++;
                    }

                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        conversationData.setConversationType(Constants.MESSAGETYPE_TROOP);
        conversationData.setUnReadCnt(cnt);
        return conversationData;
    }
    
    /**
     * One request per department; sendDepartMemberReq and getDepartMemberReq build one of these
     * for every node in the tree.
     */
    public static String createDepartmentMemberRequestXML(int sessionID, int departmentId) {
        // Example: session 42 and department 7 give sessionID and departID elements holding "42"
        // and "7", next to type and cmd.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", "req");
        paramMap.put("cmd", "departMember");
        paramMap.put("sessionID", String.valueOf(sessionID));
        paramMap.put("departID", String.valueOf(departmentId));
        return createRequestXML(paramMap);
    }
    
    /**
     * Parses one department member reply. The Department is created at START_DOCUMENT and receives
     * departID and the result flag; a group element starts the user list, each member element
     * starts a User filled from userID and nickName, and the member's end tag adds it. Users are
     * attached only at the closing root tag, so a cut-off reply returns a Department without
     * users. The department name is not read from the reply.
     */
    public static Department getDepartment(String msg) {
        Department department = null;
        ArrayList<User> users = null;
        User user = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream is = new ByteArrayInputStream(msg.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                case XmlPullParser.START_DOCUMENT:
                    department = new Department();
                    break;
                case XmlPullParser.START_TAG: {
                    if ((department == null))
                        break;
                    if (parser.getName().equals("departID")) {
                        department.setDepartmentId(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("err")) {
                    }
                    else if (parser.getName().equals("result")) {
                        department.setSuccess((Integer.parseInt(parser.nextText()) == 1) ? true : false);
                    }
                    else if (parser.getName().equals("group")) {
                        // Members are expected inside group, since the member end tag appends to
                        // this list.
                        users = new ArrayList<User>();
                    }
                    else if (parser.getName().equals("member")) {
                        user = new User();
                    }
                    else if (parser.getName().equals("userID")) {
                         // A userID outside a member is ignored.
                         if (user != null) {
                             user.setId(Integer.parseInt(parser.nextText()));
                         }
                    }
                    else if (parser.getName().equals("nickName")) {
                        user.setName(parser.nextText());
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {

                    if ("member".equals(parser.getName())) {
                    	users.add(user);
                        user = null;
                    }
                    else if ("JoyIM".equals(parser.getName())) {
                        department.setUsers(users);
                    }
                    break;
                }
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // receiveCnt is bumped here once per parsed reply; comparing it with sendCnt in the logs
        // shows how many member replies have been parsed against requests built.
        Log.v(TAG,"--receiveDepartMemberRsp----- "+(++receiveCnt)+" --- id="+department.getDepartmentId()+" , name="+department.getDepartmentName());
        return department;
    }
    
    /**
     * Builds a one-to-one text message; the recipient id is written as decimal text and the body
     * is escaped by the serializer as element text.
     */
    public static String createTextMessageXML(String sessionID, int toId, String message) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sessionID", sessionID);
        paramMap.put("type", "req");
        paramMap.put("cmd", "sendMsg");
        paramMap.put("toID", String.valueOf(toId));
        paramMap.put("msg", message);
        return createRequestXML(paramMap);
    }
    
    /**
     * Same as createTextMessageXML but with cmd groupMsg and the target under groupID instead of
     * toID.
     */
    public static String createGroupTextMessageXML(String sessionID, int toId, String message) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sessionID", sessionID);
        paramMap.put("type", "req");
        paramMap.put("cmd", "groupMsg");
        paramMap.put("groupID", String.valueOf(toId));
        paramMap.put("msg", message);
        return createRequestXML(paramMap);
    }
    
    /**
     * Only sessionID, type and cmd are written; the toId and message arguments do not appear in
     * the output.
     */
    public static String createAcceptGroupMessageXML(String sessionID, int toId, String message) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sessionID", sessionID);
        paramMap.put("type", "req");
        paramMap.put("cmd", "groupLeaveWord");
        return createRequestXML(paramMap);
    }
    
    /**
     * The status int is sent as its decimal text.
     */
    public static String createUpdateStatusXML(String sessionID, int status) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sessionID", sessionID);
        paramMap.put("type", "req");
        paramMap.put("status", String.valueOf(status));
        paramMap.put("cmd", "pushUserStatus");
        return createRequestXML(paramMap);
    }
    
    /**
     * Backs up one contact from plain strings: userName, mobile and email are filled, and the
     * seven work and address fields are sent as empty elements, since createRequestXML writes an
     * element even for "". A null name, number or email likewise gives an empty element.
     */
    public static String createbackUpContactsXML(String sessionID,String name,String email,String number) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sessionID", sessionID);
        paramMap.put("type", "req");
        paramMap.put("cmd", "backupFriend");
        paramMap.put("userName", name);
        paramMap.put("mobile", number);
        paramMap.put("email", email);
        paramMap.put("company", "");
        paramMap.put("title", "");
        paramMap.put("job", "");
        paramMap.put("province", "");
        paramMap.put("region", "");
        paramMap.put("streetAddr", "");
        paramMap.put("postalCode", "");
        return createRequestXML(paramMap);
    }

    /**
     * groupId is written as decimal text under groupID, next to sessionID, type and cmd.
     */
    public static String createGroupMemberRequestXML(String sessionID, int groupId) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sessionID", sessionID);
        paramMap.put("type", "req");
        paramMap.put("groupID", String.valueOf(groupId));
        paramMap.put("cmd", "groupMember");
        return createRequestXML(paramMap);
    }
    
    /**
     * Parses a group member reply in the same way as getDepartment: the Group takes groupID and
     * the result flag, a list element starts the user list, and each member element becomes a User
     * from id, type, nickName and userSig, added on the member end tag. userName is recognised but
     * not read. Users are attached only at the closing root tag.
     */
    public static Group getGroup(String msg) {
        Group group = null;
        ArrayList<User> users = null;
        User user = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream is = new ByteArrayInputStream(msg.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                case XmlPullParser.START_DOCUMENT:
                    group = new Group();
                    break;
                case XmlPullParser.START_TAG: {
                    if ((group == null))
                        break;
                    if (parser.getName().equals("groupID")) {
                        group.setGroupId(Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("err")) {
                    }
                    else if (parser.getName().equals("result")) {
                        group.setSuccess((Integer.parseInt(parser.nextText()) == 1) ? true : false);
                    }
                    else if (parser.getName().equals("list")) {
                        users = new ArrayList<User>();
                    }
                    else if (parser.getName().equals("member")) {
                        user = new User();
                    }
                    else if (parser.getName().equals("id")) {
                         // The null checks ignore id, type, nickName and userSig outside a member,
                         // for example a type element before the first member.
                         if (user != null) {
                             user.setId(Integer.parseInt(parser.nextText()));
                         }
                    }
                    else if (parser.getName().equals("type")) {
                         if (user != null) {
                             user.setType(parser.nextText());
                         }
                    }
                    else if (parser.getName().equals("userName")) {
                        
                    }
                    else if (parser.getName().equals("nickName")) {
                        if (user != null) {
                            user.setName(parser.nextText());
                        }
                    }
                    else if (parser.getName().equals("userSig")) {
                        if (user != null) {
                            user.setSignature(parser.nextText());
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {

                    if ("member".equals(parser.getName())) {
                        // Members are expected inside list, since this append uses the list that
                        // element created.
                        users.add(user);
                        user = null;
                    }
                    else if ("JoyIM".equals(parser.getName())) {
                        group.setUsers(users);
                    }
                    break;
                }
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return group;
    }
    
    /**
     * Builds the restoreFriend request with sessionID, type and cmd only.
     */
    public static String createHuanyuanContactsXML(String sessionID) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sessionID", sessionID);
        paramMap.put("type", "req");
        paramMap.put("cmd", "restoreFriend");
        return createRequestXML(paramMap);
    }
    
    /**
     * Parses one contact from a reply into a ContactInfo created at START_DOCUMENT. userName and
     * the company, title, job, province, region, streetAddr and postalCode elements map to plain
     * setters; mobile and email each replace the phone or email list with a new one-element list,
     * so when several appear only the last survives.
     */
    public static ContactInfo getContactInfoResult(String msg) {
        ContactInfo contactInfo = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            InputStream is = new ByteArrayInputStream(msg.getBytes());
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                case XmlPullParser.START_DOCUMENT:
                    contactInfo = new ContactInfo();
                    break;
                case XmlPullParser.START_TAG:
                    if ( contactInfo == null )
                        break;
                    if (parser.getName().equals("sessionID")) {
                    }
                    else if (parser.getName().equals("result")) {
                        contactInfo.setSuccess(1 == Integer.parseInt(parser.nextText()));
                    }
                    else if (parser.getName().equals("err")) {                    
                    }
                    else if (parser.getName().equals("userName")) {
                        contactInfo.setName(parser.nextText());
                    }
                    else if (parser.getName().equals("mobile")) {
                        ArrayList<ContactInfo.PhoneInfo> phoneList = new ArrayList<ContactInfo.PhoneInfo>();
                        ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
                        // Both phone and email entries get type 1; the reply carries no type of
                        // its own.
                        phoneInfo.type = 1;
                        phoneInfo.number = parser.nextText();
                        phoneList.add(phoneInfo);
                        contactInfo.setPhoneList(phoneList);
                    }
                    else if (parser.getName().equals("email")) {
                        ArrayList<ContactInfo.EmailInfo> emailInfos = new ArrayList<ContactInfo.EmailInfo>();
                        ContactInfo.EmailInfo mailInfo = new ContactInfo.EmailInfo();
                        mailInfo.type = 1;
                        mailInfo.email = parser.nextText();
                        emailInfos.add(mailInfo);
                        contactInfo.setEmail(emailInfos);
                    }
                    else if (parser.getName().equals("company")) {
                    	contactInfo.setCompany(parser.nextText());
                    }
                    else if (parser.getName().equals("title")) {
                    	contactInfo.setTitle(parser.nextText());
                    }
                    else if (parser.getName().equals("job")) {
                    	contactInfo.setJob(parser.nextText());
                    }
                    else if (parser.getName().equals("province")) {
                    	contactInfo.setProvince(parser.nextText());
                    }
                    else if (parser.getName().equals("region")) {
                    	contactInfo.setRegion(parser.nextText());
                    }
                    else if (parser.getName().equals("streetAddr")) {
                    	contactInfo.setStreetAddr(parser.nextText());
                    }
                    else if (parser.getName().equals("postalCode")) {
                    	contactInfo.setPostalCode(parser.nextText());
                    }
                    
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
            if (is!=null)
                is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contactInfo;
    }
    
    /**
     * Builds a backupFriend request from a ContactInfo. Only the first phone number and first
     * email are sent; an empty list leaves that key out of the map, so no mobile or email element
     * is written at all, whereas the company and address fields always appear, empty when null or
     * "" because TextUtils.isEmpty treats both as empty. Unlike createbackUpContactsXML, no
     * userName element is sent.
     */
    public static String backupContactsXML(ContactInfo contact,String sessionID) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sessionID", sessionID);
        paramMap.put("type", "req");
        paramMap.put("cmd", "backupFriend");
        if (contact.getPhoneList().size() > 0) {
            paramMap.put("mobile", contact.getPhoneList().get(0).number);
        }
        if (contact.getEmail().size() > 0) {
            paramMap.put("email", contact.getEmail().get(0).email);
        }
        paramMap.put("company", contact.getCompany());
        paramMap.put("title", contact.getTitle());
        paramMap.put("job", contact.getJob());
        paramMap.put("province", contact.getProvince());
        paramMap.put("region", contact.getRegion());
        paramMap.put("streetAddr", contact.getStreetAddr());
        paramMap.put("postalCode", contact.getPostalCode());
        return createRequestXML(paramMap);
    }
}
