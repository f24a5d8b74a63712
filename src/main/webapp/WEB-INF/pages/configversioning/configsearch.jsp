<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.*,java.text.SimpleDateFormat,voss.configurator.configversioning.CommitLog" %>
<%@ taglib prefix="uc" uri="/uc-taglib" %>
<%!
    private static String h(Object o) {
        if (o == null) return "";
        return o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%>
<%
    String base = request.getContextPath() + "/configsearch/";
    Object matchType = request.getAttribute("matchType");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>コンフィグ検索</title>
</head>
<body>
<h1>コンフィグ検索</h1>
<%
    Collection<?> errorList = (Collection<?>) request.getAttribute("errorList");
    if (errorList != null) {
%>
<ul class="errorList">
<% for (Object e : errorList) { %>  <li><%= h(e) %></li>
<% } %>
</ul>
<% } %>
<form method="get" action="<%= base %>commit-list">
  <p>ノード名 <input type="text" name="deviceName" value="<%= h(request.getAttribute("deviceName")) %>">
  <select name="matchType">
    <option value="0"<%= "0".equals(matchType) || matchType == null ? " selected" : "" %>>完全一致</option>
    <option value="1"<%= "1".equals(matchType) ? " selected" : "" %>>部分一致</option>
    <option value="2"<%= "2".equals(matchType) ? " selected" : "" %>>正規表現</option>
  </select></p>
  <p>開始 <uc:dateSelector name="commitBegin" startYear="2000"/> <uc:timeSelector name="commitBegin"/></p>
  <p>終了 <uc:dateSelector name="commitEnd" startYear="2000"/> <uc:timeSelector name="commitEnd"/></p>
  <p><input type="submit" value="検索"></p>
</form>
<%
    List<?> commitLogList = (List<?>) request.getAttribute("commitLogList");
    if (commitLogList != null) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
%>
<form method="get" action="<%= base %>commit-list-action">
<table border="1" class="commitLogList">
  <tr><th>比較</th><th>ノード名</th><th>版</th><th>コミット日時</th><th>コンフィグ</th></tr>
<%
        for (Object o : commitLogList) {
            CommitLog log = (CommitLog) o;
            String fileName = "config-" + log.getDeviceName() + "-" + log.getCommitTime().getTimeInMillis() + ".txt";
%>
  <tr>
    <td><input type="checkbox" name="<%= h(fileName) %>" value="true"></td>
    <td><%= h(log.getDeviceName()) %></td>
    <td><%= log.getRevision() %></td>
    <td><%= format.format(log.getCommitTime().getTime()) %></td>
    <td><a href="<%= base %><%= h(fileName) %>"><%= h(fileName) %></a></td>
  </tr>
<%      } %>
</table>
<p><%= commitLogList.size() %> 件 <input type="submit" name="diff" value="選択した2つを比較"></p>
</form>
<% } %>
</body>
</html>
