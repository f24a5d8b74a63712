<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.*,voss.configurator.ui.webtelnet.view.WebTelnetView" %>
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
<title><%= h(request.getAttribute("title")) %></title>
</head>
<body>
<h1><%= h(request.getAttribute("title")) %></h1>
<p>ユーザ: <span id="currentUserName"></span></p>
<form id="commandForm" method="get" action="executeTemplate">
  <p>ノード <input type="text" name="node" id="node" list="nodes" value="<%= h(request.getAttribute("node")) %>">
  <datalist id="nodes"></datalist>
  コマンド <select name="command" id="command"><% if (((String) request.getAttribute("command")).length() > 0) { %>
    <option selected><%= h(request.getAttribute("command")) %></option><% } %></select></p>
  <div id="arguments">
<% for (Object o : (Collection<?>) request.getAttribute("arguments")) {
       WebTelnetView.Argument a = (WebTelnetView.Argument) o; %>
    <p><%= h(a.getName()) %> <input type="text" name="arg_<%= h(a.getName()) %>" value="<%= h(a.getValue()) %>"></p>
<% } %>
  </div>
  <p><input type="submit" value="実行"></p>
</form>
<div id="result"></div>
<script>
function h(s) { return String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;"); }
function get(url, f) { fetch(url, {cache: "no-store"}).then(function (r) { return r.text(); }).then(f); }
var node = document.getElementById("node"), command = document.getElementById("command");
get("currentUserName", function (t) { document.getElementById("currentUserName").textContent = t; });
node.addEventListener("input", function () {
  get("nodeSearch?prefix=" + encodeURIComponent(node.value), function (t) {
    document.getElementById("nodes").innerHTML = JSON.parse(t).map(function (n) { return "<option value=\"" + h(n) + "\">"; }).join("");
  });
});
node.addEventListener("change", function () {
  get("commandSearch?node=" + encodeURIComponent(node.value), function (t) {
    command.innerHTML = "<option></option>" + JSON.parse(t).map(function (c) { return "<option>" + h(c) + "</option>"; }).join("");
  });
});
command.addEventListener("change", function () {
  get("commandArguments?node=" + encodeURIComponent(node.value) + "&command=" + encodeURIComponent(command.value), function (t) {
    document.getElementById("arguments").innerHTML = JSON.parse(t).map(function (a) {
      return "<p>" + h(a.name) + " <input type=\"text\" name=\"arg_" + h(a.name) + "\"> " + h(a.description || "") + "</p>";
    }).join("");
  });
});
document.getElementById("commandForm").addEventListener("submit", function (e) {
  e.preventDefault();
  document.getElementById("result").textContent = "実行中...";
  get("executeTemplate?" + new URLSearchParams(new FormData(e.target)).toString(), function (t) {
    document.getElementById("result").innerHTML = t;
  });
});
</script>
</body>
</html>
