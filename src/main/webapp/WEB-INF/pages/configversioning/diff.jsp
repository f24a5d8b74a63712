<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%!
    private static String h(Object o) {
        if (o == null) return "";
        return o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>コンフィグ比較</title>
</head>
<body>
<h1>コンフィグ比較</h1>
<ul>
  <li>1: <a class="diffFile1" href="<%= h(request.getAttribute("diffFile1Uri")) %>"><%= h(request.getAttribute("diffFile1Uri")) %></a></li>
  <li>2: <a class="diffFile2" href="<%= h(request.getAttribute("diffFile2Uri")) %>"><%= h(request.getAttribute("diffFile2Uri")) %></a></li>
</ul>
<p>比較ツールの起動 (Windows, レジストリ HKCU\SOFTWARE\VOSS\ConfigManager\ConfigVersioning の DiffCmd):</p>
<pre class="diffCommand">java -Ddiff.file1.uri=<%= h(request.getAttribute("diffFile1Uri")) %> -Ddiff.file2.uri=<%= h(request.getAttribute("diffFile2Uri")) %> voss.configurator.configversioning.diff.Executer</pre>
<p>codebase: <%= h(request.getAttribute("codeBase")) %></p>
<p><a href="<%= h(request.getAttribute("location")) %>">この比較のURL</a> / <a href="./">検索に戻る</a></p>
</body>
</html>
