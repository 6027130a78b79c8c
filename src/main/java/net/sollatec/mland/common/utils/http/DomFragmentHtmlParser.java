/*
 * Parses HTML from a URL, a SAX input source, a byte stream or a string into a DOM fragment with
 * the NekoHTML fragment parser, then derives three views of it that the public getters read back:
 * rebuilt markup, a skeleton list of dotted paths, and an ordered map from dotted paths to trimmed
 * text or attribute values. Each getParsedDocument call runs one private parse overload, which
 * fills a new fragment and then rebuilds the markup, walks the skeleton and finally numbers
 * same-named sibling elements with a serialno attribute before flattening the tree into the map.
 * Numbering changes the tree, so it has to stay last, or serialno would leak into the markup and
 * skeleton. All results sit in instance fields that the next parse replaces, so get, getAttribute
 * and the child queries describe the latest document, and concurrent parses on one instance would
 * overwrite each other's fields.
 */
package net.sollatec.mland.common.utils.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.cyberneko.html.parsers.DOMFragmentParser;
import net.sollatec.mland.common.utils.xml.XmlUtil;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLDocument;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DomFragmentHtmlParser
{
    /**
     * Carries state through getDocumentSkeleton's recursion: pathLabel is the dotted path of the
     * node being descended into, put back after each child returns, and pathLabeArray collects
     * every skeleton entry.
     */
    public class PathBean
    {
        public String pathLabel = "";

        public ArrayList<String> pathLabeArray = new ArrayList<String>();
    }

    private String globalVersionInfo = "";

    /**
     * One parser object is reused by every parse on this instance.
     */
    private DOMFragmentParser parser = new DOMFragmentParser();

    /**
     * Creates every new fragment, so it is also the owner document through which markDuplicateNode
     * creates serialno attributes.
     */
    private HTMLDocument document = new HTMLDocumentImpl();

    /**
     * Replaced at the start of each parse; if the parser throws, whatever it had already added to
     * the new fragment still feeds the later steps.
     */
    private DocumentFragment fragment = null;

    /**
     * Markup rebuilt from the latest fragment; it keeps its old value when a string parse returns
     * early.
     */
    private String sOrgDocument = "";

    /**
     * Null until the first parse reaches its skeleton step, so getDocumentSkeleton returns null
     * before then.
     */
    private ArrayList<String> documentSkeleton = null;

    /**
     * While false, transferXmlDocumentToList does nothing, so neither serialno marking nor the
     * path map is refreshed by a parse.
     */
    private boolean doTransferToMapping = true;

    /**
     * 标签－属性值Mapping
     */
    private LinkedMap tagValueMapping = new LinkedMap();

    /**
     * Hands the string to the parser as a system id for it to fetch and read; the other parse
     * overloads repeat the same post-parse sequence.
     */
    private void parse(String url)
    {
        //
        // create a "document fragment" to contain the parse result
        //
        try
        {
            // A new fragment per call keeps nodes of earlier documents out of the new results.
            fragment = document.createDocumentFragment();
            if (fragment != null)
            {
                parser.parse(url, fragment);
            }
        } catch (SAXException saxe)
        {
            // Failures are only printed; processing goes on with whatever the parser placed in the
            // fragment before failing.
            saxe.printStackTrace();
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        // Markup and skeleton are taken before transferXmlDocumentToList adds serialno attributes,
        // so neither shows them.
        sOrgDocument = reCreateOrgDocument(fragment, "\n");

        PathBean pathBean = new PathBean();
        pathBean = getDocumentSkeleton(fragment, pathBean, ".");
        documentSkeleton = pathBean.pathLabeArray;

        // Must stay the final step, because it changes the fragment by adding serialno attributes.
        transferXmlDocumentToList(fragment);
    }

    /**
     * Same sequence as the URL overload, reading from an input source whose encoding and system id
     * stay as the caller set them.
     */
    private void parse(InputSource inputSource)
    {
        //
        // create a "document fragment" to contain the parse result
        //
        try
        {
            fragment = document.createDocumentFragment();
            if (fragment != null)
            {
                parser.parse(inputSource, fragment);
            }
        } catch (SAXException saxe)
        {
            saxe.printStackTrace();
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        sOrgDocument = reCreateOrgDocument(fragment, "\n");

        PathBean pathBean = new PathBean();
        pathBean = getDocumentSkeleton(fragment, pathBean, ".");
        documentSkeleton = pathBean.pathLabeArray;

        transferXmlDocumentToList(fragment);
    }

    /**
     * Wraps the stream in an input source with a fixed system id and UTF-8 as its declared
     * encoding, then follows the same sequence as the other overloads.
     */
    private void parse(InputStream inputStream)
    {
        //
        // create a "document fragment" to contain the parse result
        //
        try
        {
            fragment = document.createDocumentFragment();

            InputSource inputSource = new InputSource(inputStream);
            inputSource.setSystemId("http://www.oreilly.com");
            inputSource.setEncoding("UTF-8");

            if (fragment != null)
            {
                parser.parse(inputSource, fragment);
            }
        } catch (SAXException saxe)
        {
            saxe.printStackTrace();
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        sOrgDocument = reCreateOrgDocument(fragment, "\n");

        PathBean pathBean = new PathBean();
        pathBean = getDocumentSkeleton(fragment, pathBean, ".");
        documentSkeleton = pathBean.pathLabeArray;

        transferXmlDocumentToList(fragment);
    }

    /**
     * Same as the UTF-8 stream overload, except that the caller's encoding name is given to the
     * input source.
     */
    private void parse(InputStream inputStream, String encoding)
    {
        //
        // create a "document fragment" to contain the parse result
        //
        try
        {
            fragment = document.createDocumentFragment();

            InputSource inputSource = new InputSource(inputStream);
            inputSource.setSystemId("http://www.oreilly.com");
            inputSource.setEncoding(encoding);

            if (fragment != null)
            {
                parser.parse(inputSource, fragment);
            }
        } catch (SAXException saxe)
        {
            saxe.printStackTrace();
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        sOrgDocument = reCreateOrgDocument(fragment, "\n");

        PathBean pathBean = new PathBean();
        pathBean = getDocumentSkeleton(fragment, pathBean, ".");
        documentSkeleton = pathBean.pathLabeArray;

        transferXmlDocumentToList(fragment);
    }

    /**
     * Encodes the string with the given charset and declares that same charset to the parser, so
     * bytes and declared encoding agree; for example a string encoded as GBK is parsed as GBK.
     */
    private void parse(String document, String encoding)
    {
        // A null or empty string returns before any field changes, so getParsedDocument then hands
        // back the previous document's markup.
        if (document == null || document.equals(""))
        {
            return;
        }
        byte[] byteArray = null;
        try
        {
            byteArray = document.getBytes(encoding);
        } catch (UnsupportedEncodingException uee)
        {
            // An unknown charset name likewise leaves every field from the previous parse in
            // place.
            uee.printStackTrace();
            return;
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
        parse(inputStream, encoding);
    }

    /**
     * 将带路径Key的XML输出到字符串列表
     * 
     * @param root XML根节点
     */
    private void transferXmlDocumentToList(Node root)
    {
        if (!doTransferToMapping)
        {
            return;
        }

        // Numbering comes first so that repeated siblings get distinct paths such as div.p[0] and
        // div.p[1] instead of both landing on div.p.
        markDuplicateNode(root);

        ArrayList<String> valueList = new ArrayList<String>();
        // Collects strings of the form path#text[value] in document order; for example
        // <div><p>a</p><p>b</p></div> gives div#text[ ], div.p[0]#text[a] and div.p[1]#text[b].
        getXmlDocumentValueList(root, "", ".", valueList);

        // The map is cleared only here and rebuilt from scratch each time; a path met twice, as
        // for an element with several text nodes, keeps the last value put.
        tagValueMapping.clear();
        String key = "";
        String value = "";
        for (int i = 0; i < valueList.size(); i++)
        {
            key = valueList.get(i);
            // Entries have the form path + "#text[" + value + "]". The value is what lies between
            // the first "#text[" and the last "]".
            if (key.indexOf("#text") != -1)
            {
                value = key.substring(key.indexOf("#text") + "#text[".length(), key.length() - 1);
                // The key is all that precedes #text, so element paths and attribute paths such as
                // div.p[1]@class share one map.
                key = key.substring(0, key.indexOf("#text"));

                tagValueMapping.put(key, value);
            }
        }
    }

    /**
     * Gives every element child of an element a serialno attribute numbered 0, 1, ... in child
     * order when another element child of the same parent has the same node name; unique names get
     * none, so under a div holding p, span, p the two p children get 0 and 1 and the span nothing.
     * Only children of element nodes are examined, so same-named elements directly under the
     * fragment root are not numbered.
     */
    private void markDuplicateNode(Node node)
    {
        if (node == null)
        {
            return;
        }
        int nodetype = node.getNodeType();
        switch (nodetype)
        {
            case Node.ELEMENT_NODE:
                NodeList nodeList = node.getChildNodes();
                if (nodeList != null && nodeList.getLength() > 0)
                {
                    Node tempNode = null;
                    // Groups element children by exact node name; each list keeps child order, and
                    // that order fixes the serial numbers.
                    HashMap<String, ArrayList<Node>> tempMapping = new HashMap<String, ArrayList<Node>>();
                    for (int i = 0; i < nodeList.getLength(); i++)
                    {
                        tempNode = nodeList.item(i);
                        if (tempNode != null && tempNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            if (tempMapping.get(tempNode.getNodeName()) == null)
                            {
                                ArrayList<Node> tempNodeList = new ArrayList<Node>();
                                tempNodeList.add(tempNode);
                                tempMapping.put(tempNode.getNodeName(), tempNodeList);
                            }
                            else
                            {
                                tempMapping.get(tempNode.getNodeName()).add(tempNode);
                            }
                        }
                    }

                    Set keySet = tempMapping.keySet();
                    Iterator iterator = keySet.iterator();
                    String key = "";
                    ArrayList<Node> tempNodeList = null;
                    while (iterator.hasNext())
                    {
                        key = (String) iterator.next();
                        if (key != null && !key.equals(""))
                        {
                            tempNodeList = tempMapping.get(key);
                        }
                        else
                        {
                            continue;
                        }

                        // A name seen only once is left unnumbered, so its path stays plain.
                        if (tempNodeList == null || tempNodeList.size() <= 1)
                        {
                            continue;
                        }

                        for (int j = 0; j < tempNodeList.size(); j++)
                        {
                            tempNode = tempNodeList.get(j);
                            if (tempNode != null)
                            {
                                // setAttributeNode replaces any attribute of the same name already
                                // on the element, so the number set here is the one the path walk
                                // later reads.
                                Attr tempAttr = tempNode.getOwnerDocument().createAttribute("serialno");
                                tempAttr.setValue(j + "");
                                ((Element) tempNode).setAttributeNode(tempAttr);
                            }
                        }
                    }
                }

                break;
            default:
                break;
        }

        //对孩子节点进行处理
        Node child = node.getFirstChild();
        // Recursion reaches every node, so nested repeats are numbered relative to their own
        // parent, starting again at 0 under each parent.
        while (child != null)
        {
            markDuplicateNode(child);
            child = child.getNextSibling();
        }
    }

    /**
     * 将节点的路径、属性及文本值加入到数组列表中
     * 
     * @param node 当前节点
     * @param pathLabel 当前路径
     * @param indent 路径分隔符
     * @param valueList 输出列表
     */
    private void getXmlDocumentValueList(Node node, String pathLabel, String indent, ArrayList<String> valueList)
    {
        String buffer = "";
        if (node == null)
        {
            return;
        }
        if (pathLabel == null)
        {
            pathLabel = "";
        }
        if (indent == null)
        {
            indent = ".";
        }
        if (valueList == null)
        {
            valueList = new ArrayList<String>();
        }
        int nodeType = node.getNodeType();
        switch (nodeType)
        {
        // print element with attributes
            case Node.ELEMENT_NODE:

                // create document path label
                String tempAttrName = "";
                // The first attribute pass only looks for serialno, compared trimmed and
                // case-insensitively, and leaves its value in tempAttrValue for the path segment.
                String tempAttrValue = "";
                boolean flag = false;
                for (int i = 0; node.hasAttributes() && i < node.getAttributes().getLength(); i++)
                {
                    tempAttrName = node.getAttributes().item(i).getNodeName();
                    tempAttrValue = node.getAttributes().item(i).getNodeValue();
                    if (tempAttrName != null && tempAttrName.trim().toLowerCase().equals("serialno"))
                    {
                        flag = true;
                        break;
                    }
                }

                // Segments are joined with indent, so the second of two p children of a div
                // becomes div.p[1].
                pathLabel = (pathLabel.equals("") ? "" : pathLabel + indent);
                if (flag)
                {
                    pathLabel = pathLabel + node.getNodeName() + "[" + tempAttrValue + "]";
                }
                else
                {
                    pathLabel = pathLabel + node.getNodeName();
                }
                // Every other attribute becomes its own entry path@name#text[value] with the value
                // trimmed, so serialno itself never appears as an attribute entry.
                for (int i = 0; node.hasAttributes() && i < node.getAttributes().getLength(); i++)
                {
                    tempAttrName = node.getAttributes().item(i).getNodeName();
                    tempAttrValue = node.getAttributes().item(i).getNodeValue();
                    if (tempAttrName != null && tempAttrName.trim().toLowerCase().equals("serialno"))
                    {
                        continue;
                    }
                    buffer = pathLabel + "@" + tempAttrName + "#text[" + tempAttrValue.trim() + "]";
                    valueList.add(buffer);
                }

                Node tempChild = node.getFirstChild();
                boolean isTextChildExist = false;

                // Only a TEXT child counts here; an element without one, for example one holding
                // only child elements or CDATA, gets a single-space placeholder so that its path
                // still exists as a map key for later lookups such as getAttributeValue.
                while (tempChild != null)
                {
                    if (tempChild.getNodeType() == Node.TEXT_NODE)
                    {
                        isTextChildExist = true;
                        break;
                    }
                    tempChild = tempChild.getNextSibling();
                }

                if (!isTextChildExist)
                {
                    buffer = pathLabel + "#text[" + " " + "]";
                    valueList.add(buffer);
                }
                break;

            case Node.TEXT_NODE:
                // Text takes its parent element's path, passed down unchanged; whitespace-only
                // text trims to an empty value, so in <div>a<br/> </div> the entry div#text[]
                // comes after div#text[a] and the map ends with an empty value for div.
                buffer = pathLabel + "#text[" + node.getNodeValue().trim() + "]";
                valueList.add(buffer);
                break;
            case Node.CDATA_SECTION_NODE:
                buffer = pathLabel + "#text[" + node.getNodeValue().trim() + "]";
                valueList.add(buffer);
                break;
            default:
                break;
        }

        // do others child's
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // Children receive this node's path; non-element nodes such as the fragment root pass
            // the incoming path through untouched.
            getXmlDocumentValueList(child, pathLabel, indent, valueList);
        }
    }

    /**
     * 将节点及其属性的路径加入到骨架列表中
     * 
     * @param node 当前节点
     * @param pathBean 路径信息
     * @param pathIndent 路径分隔符
     */
    private PathBean getDocumentSkeleton(Node node, PathBean pathBean, String pathIndent)
    {
        if (node == null || pathBean == null)
        {
            // Null comes back only for null arguments; otherwise the same PathBean passed in is
            // returned, so the caller keeps reading its pathLabeArray.
            return null;
        }

        String pathLabel = pathBean.pathLabel;
        String tempPathLabel = "";
        String tempName = "";
        int nodetype = node.getNodeType();
        boolean flag = false;
        switch (nodetype)
        {
        // print element with attributes
            case Node.ELEMENT_NODE:
                // Attributes are listed as parentPath.element.attribute, joined with the path
                // separator rather than @, and the numbering attributes are not present yet
                // because this walk runs before markDuplicateNode.
                for (int i = 0; node.hasAttributes() && i < node.getAttributes().getLength(); i++)
                {
                    tempName = node.getAttributes().item(i).getNodeName();

                    tempPathLabel = (pathLabel.equals("") ? pathLabel : pathLabel + pathIndent);
                    pathBean.pathLabeArray.add(tempPathLabel + node.getNodeName() + pathIndent + tempName);
                }
                // Elements and text nodes extend the path; other types, such as comments and the
                // fragment root, leave it as it is and add no leaf entry.
                flag = true;
                break;

            case Node.TEXT_NODE:
                flag = true;
                break;

            default:
                break;

        }

        if (flag)
        {
            tempPathLabel = (pathLabel.equals("") ? pathLabel : pathLabel + pathIndent);
        }
        else
        {
            tempPathLabel = pathLabel;
        }

        Node child = node.getFirstChild();
        // Only childless nodes add their own path, so for <div><p class="x">a</p></div> the list
        // is div.p.class then div.p.#text, with no entry for div or p themselves.
        if (child == null && flag)
        {
            pathBean.pathLabeArray.add(tempPathLabel + node.getNodeName());
        }

        String orgTempPathLabel = "";
        while (child != null)
        {
            if (flag)
            {
                // Set before each child because the child's recursion moves pathLabel deeper; the
                // assignment after the call puts back this node's path, and this node's caller
                // later puts back its own.
                pathBean.pathLabel = tempPathLabel + node.getNodeName();
            }
            orgTempPathLabel = pathBean.pathLabel;
            pathBean = getDocumentSkeleton(child, pathBean, pathIndent);
            pathBean.pathLabel = orgTempPathLabel;
            child = child.getNextSibling();//循环取下一个孩子
        }

        return pathBean;
    }

    /**
     * Rebuilds markup bottom-up. Each child's output is trimmed before it is joined, and element
     * names are lowercased. Attribute values and text are escaped, the raw text of script and
     * style excepted, and each element is followed by indent. Node types other than element, text
     * and CDATA emit only their children's output, so comments and processing instructions are
     * dropped.
     */
    private String reCreateOrgDocument(Node node, String indent)
    {
        String buffer = "";
        String subbuffer = "";
        String tempName = "";
        String tempValue = "";
        if (node == null)
        {
            return "";
        }

        // Children are rebuilt first and each result trimmed, which also strips the indent each
        // child element appended; as the fragment root trims its children too, the returned markup
        // has no separators between elements, and <p> a </p> comes back as <p>a</p>.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            subbuffer = subbuffer + reCreateOrgDocument(child, indent).trim();
        }

        int nodetype = node.getNodeType();
        switch (nodetype)
        {
        // print element with attributes
            case Node.ELEMENT_NODE:
                // Only the tag name is lowercased; attribute names keep the case the parser
                // reported.
                buffer = buffer + "<" + node.getNodeName().toLowerCase();
                for (int i = 0; node.hasAttributes() && i < node.getAttributes().getLength(); i++)
                {
                    tempName = node.getAttributes().item(i).getNodeName();
                    tempValue = node.getAttributes().item(i).getNodeValue();
                    buffer = buffer + " " + tempName + "=\"" + XmlUtil.escape(tempValue) + "\"";
                }
                buffer = buffer + ">";
                if (node.getNodeValue() != null)
                {
                    buffer = buffer + node.getNodeValue().trim();
                }
                buffer = buffer + subbuffer;
                buffer = buffer + "</" + node.getNodeName().toLowerCase() + ">" + indent;
                break;
            case Node.TEXT_NODE:
                // Text directly inside script or style skips XmlUtil.escape so code such as a < b
                // stays as written, though the parent still trims it.
                String parentName = (node.getParentNode() == null) ? "" : node.getParentNode().getNodeName();
                buffer = buffer + ((parentName.equalsIgnoreCase("script") || parentName.equalsIgnoreCase("style"))
                        ? node.getNodeValue() : XmlUtil.escape(node.getNodeValue()));
                break;
            case Node.CDATA_SECTION_NODE:
                // CDATA content is wrapped back into a CDATA section without escaping.
                buffer = buffer + "<![CDATA[" + node.getNodeValue() + "]]>";
                break;
            case Node.ATTRIBUTE_NODE:
                // The remaining types return only their children's output; for the fragment root
                // that is the whole rebuilt document.
                buffer = subbuffer;
                break;
            case Node.ENTITY_REFERENCE_NODE:
                buffer = subbuffer;
                break;
            case Node.ENTITY_NODE:
                buffer = subbuffer;
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                buffer = subbuffer;
                break;
            case Node.COMMENT_NODE:
                buffer = subbuffer;
                break;
            case Node.DOCUMENT_NODE:
                buffer = subbuffer;
                break;
            case Node.DOCUMENT_TYPE_NODE:
                buffer = subbuffer;
                break;
            case Node.DOCUMENT_FRAGMENT_NODE:
                buffer = subbuffer;
                break;
            case Node.NOTATION_NODE:
                buffer = subbuffer;
                break;
            default:
                buffer = subbuffer;
                break;
        }

        return buffer;
    }

    private Node getDomFragment()
    {
        return fragment;
    }

    ///////////////////////////INTERFACE METHOD///////////////////////////////////

    public String getVersionInfo()
    {
        return globalVersionInfo;
    }

    /**
     * Each overload parses afresh and refreshes every derived field before returning the markup,
     * so the skeleton and map getters then describe this same input.
     */
    public String getParsedDocument(String url)
    {
        parse(url);
        return sOrgDocument;
    }

    public String getParsedDocument(InputSource inputSource)
    {
        parse(inputSource);
        return sOrgDocument;
    }

    public String getParsedDocument(InputStream inputStream)
    {
        parse(inputStream);
        return sOrgDocument;
    }

    public String getParsedDocument(InputStream inputStream, String encoding)
    {
        parse(inputStream, encoding);
        return sOrgDocument;
    }

    /**
     * An empty string or unsupported charset skips parsing, and the markup of the previous parse
     * is returned.
     */
    public String getParsedDocument(String document, String encoding)
    {
        parse(document, encoding);
        return sOrgDocument;
    }

    /**
     * Returns the list held in the field from the last parse, or null if no parse has reached the
     * skeleton step.
     */
    public ArrayList<String> getDocumentSkeleton()
    {
        return documentSkeleton;
    }

    /**
     * 根据key来取得相关value
     * 
     * @param key input,xpath format
     * @return value
     */
    public String get(String key)
    {
        if (tagValueMapping == null || tagValueMapping.isEmpty())
        {
            return "";
        }
        // Unknown paths and an empty map both give ""; an element with no text child gives the
        // one-space placeholder, not "".
        String value = (String) tagValueMapping.get(key);
        value = (value == null ? "" : value);
        return value;
    }

    /**
     * NOTE:同样的key出现多次，后面的值会覆盖前面的值
     */
    public HashMap<String, String> getChildMapping(String key)
    {
        // Null signals a blank key or a map with no entries at all, while a key matching nothing
        // yields an empty map.
        if (key == null || key.equals(""))
        {
            return null;
        }
        if (tagValueMapping == null || tagValueMapping.isEmpty())
        {
            return null;
        }
        HashMap<String, String> childMapping = new HashMap<String, String>();
        Set keySet = tagValueMapping.keySet();
        Iterator iterator = keySet.iterator();
        String tempKey = "";
        String value = "";
        while (iterator.hasNext())
        {
            tempKey = (String) iterator.next();
            // Matching is a plain string prefix test, so a key without a trailing dot also picks
            // up longer names, e.g. div.p matches div.pre; the prefix is then cut off, so div.
            // applied to div.p[1]@class yields p[1]@class.
            if (tempKey != null && !tempKey.equals("") && tempKey.startsWith(key))
            {
                value = (String) tagValueMapping.get(tempKey);
                tempKey = tempKey.substring(key.length());
                childMapping.put(tempKey, value);
            }
        }

        return childMapping;
    }

    public ArrayList<String> getChildTagList(String key)
    {
        if (key == null || key.equals(""))
        {
            return null;
        }
        if (tagValueMapping == null || tagValueMapping.isEmpty())
        {
            return null;
        }
        // Same prefix rule as getChildMapping, but only the shortened keys are kept, in the order
        // the paths were first put into the map during the walk.
        ArrayList<String> childTagList = new ArrayList<String>();
        Set keySet = tagValueMapping.keySet();
        Iterator iterator = keySet.iterator();
        String tempKey = "";
        while (iterator.hasNext())
        {
            tempKey = (String) iterator.next();
            if (tempKey == null || tempKey.equals(""))
            {
                continue;
            }
            if (tempKey != null && !tempKey.equals("") && tempKey.startsWith(key))
            {
                tempKey = tempKey.substring(key.length());
                childTagList.add(tempKey);
            }
        }

        return childTagList;
    }

    public ArrayList<String> getPureChildTagList(String key)
    {
        if (key == null || key.equals(""))
        {
            return null;
        }
        if (tagValueMapping == null || tagValueMapping.isEmpty())
        {
            return null;
        }
        ArrayList<String> childTagList = new ArrayList<String>();
        Set keySet = tagValueMapping.keySet();
        Iterator iterator = keySet.iterator();
        String tempKey = "";
        while (iterator.hasNext())
        {
            tempKey = (String) iterator.next();
            // Any key containing @ is skipped, so only element paths remain; for div. the result
            // holds p[0] and p[1] but not p[1]@class.
            if (tempKey.indexOf("@") != -1)
            {
                continue;
            }
            if (tempKey == null || tempKey.equals(""))
            {
                continue;
            }
            if (tempKey != null && !tempKey.equals("") && tempKey.startsWith(key))
            {
                tempKey = tempKey.substring(key.length());
                childTagList.add(tempKey);
            }
        }

        return childTagList;
    }

    /**
     * 统计key的父节点下以key的最后一段开头的直接子节点个数
     */
    public int getChildLength(String key)
    {
        if (key == null || key.equals(""))
        {
            return 0;
        }

        HashMap<String, String> childMapping = null;
        Iterator<String> keyIt;
        Set<String> childNames = new HashSet<String>();

        String realKey = "";
        // The key is split at its last dot: div.p becomes parent div and name prefix p. With no
        // dot, the whole key is both parent path and prefix, so div counts children of div whose
        // names start with div.
        if (key.indexOf(".") != -1)
        {
            realKey = key.substring(key.lastIndexOf(".") + 1, key.length());
            key = key.substring(0, key.lastIndexOf("."));
        }
        else
        {
            realKey = key;
        }

        // The trailing dot keeps paths that merely start with the parent's name out of the
        // mapping.
        childMapping = getChildMapping(key + ".");
        if (childMapping == null)
        {
            return 0;
        }
        keyIt = childMapping.keySet().iterator();
        while (keyIt.hasNext())
        {
            String s = keyIt.next();
            // Deeper paths are cut to their first segment and the set drops repeats, so given
            // p[0], p[1], p[1].span and p[1]@class the count for div.p is 2; startsWith also
            // counts a sibling such as pre toward p.
            if (s.contains("."))
            {
                s = s.substring(0, s.indexOf("."));
                if (s.startsWith(realKey))
                {
                    childNames.add(s);
                }
            }
            else if (s.contains("@"))
            {
                // 属性不计入子节点
            }
            else
            {
                if (s.startsWith(realKey))
                {
                    childNames.add(s);
                }
            }
        }
        return childNames.size();
    }

    public String getAttribute(String key)
    {
        if (key == null || key.equals(""))
        {
            return "";
        }
        if (tagValueMapping == null || tagValueMapping.isEmpty())
        {
            return "";
        }

        // A key that already names a map entry, including an element path holding its placeholder,
        // is answered directly.
        if (get(key) != null && !get(key).equals(""))
        {
            return get(key);
        }

        String attr = "";
        // Otherwise what follows the first @ is the attribute name and the rest an element path
        // that may leave out [0] indices; div.p@class resolves through getAttributeValue to
        // div.p[0], and the lookup becomes div.p[0]@class.
        if (key.indexOf("@") != -1)
        {
            attr = key.substring(key.indexOf("@") + 1, key.length());
            key = key.substring(0, key.indexOf("@"));
        }

        String keyPath = getAttributeValue(tagValueMapping, "", key);
        if (keyPath == null || keyPath.equals(""))
        {
            return "";
        }
        return get(keyPath + "@" + attr);
    }

    /**
     * Resolves a dotted element path against the map's keys one segment at a time and returns the
     * matching key, not a value, or "" when nothing fits; at each step it tries the path as
     * written and then with [0] placed after the path built so far, so repeated elements given
     * without an index resolve to their first occurrence.
     */
    private String getAttributeValue(LinkedMap tagMapping, String path, String key)
    {
        if (key == null || key.equals(""))
        {
            return "";
        }
        if (tagMapping == null || tagMapping.isEmpty())
        {
            return "";
        }
        if (path == null)
        {
            path = "";
        }
        String temp = "";
        String tempPath = "";
        // Inner segment: recurse on the remainder with this segment appended, and retry with [0]
        // before the segment when that finds nothing.
        if (key.indexOf(".") != -1)
        {
            temp = key.substring(0, key.indexOf("."));
            key = key.substring(key.indexOf(".") + 1, key.length());
            if (!path.equals(""))
            {
                temp = "." + temp;
            }

            tempPath = getAttributeValue(tagMapping, path + temp, key);
            if (tempPath == null || tempPath.equals(""))
            {
                tempPath = getAttributeValue(tagMapping, path + "[0]" + temp, key);
            }
            if (tempPath != null && !tempPath.equals(""))
            {
                return tempPath;
            }
        }
        else
        {
            // Last segment: tries path.leaf, then path[0].leaf, then both again with leaf[0]; the
            // endsWith check stops that retry from recursing further and means a leaf given with
            // its own index, such as p[1], gets no [0] retry.
            String leaf = key;
            if (!path.equals(""))
            {
                key = "." + key;
            }
            if (tagMapping.get(path + key) == null)
            {
                if (tagMapping.get(path + "[0]" + key) != null)
                {
                    return path + "[0]" + key;
                }
                else
                {
                    // a repeated last element is taken as its first one
                    return leaf.endsWith("]") ? "" : getAttributeValue(tagMapping, path, leaf + "[0]");
                }
            }
            return path + key;
        }
        return "";
    }

    /**
     * 保留原来顺序与属性的Mapping
     */
    public LinkedMap getTagValueMapping()
    {
        // Hands out the field itself, so changes a caller makes show up in get and the child
        // queries until the next parse clears and refills it.
        return tagValueMapping;
    }
}
