// Score! mobile report index: switches the colour theme and remembers the choice.
function setTheme(name) {
    document.getElementById("theme").href = name + ".css";
    try { localStorage.setItem("scoreTheme", name); } catch (e) { }
}

document.addEventListener("DOMContentLoaded", function () {
    var name = null;
    try { name = localStorage.getItem("scoreTheme"); } catch (e) { }
    if (name) {
        setTheme(name);
        document.getElementById("themes").value = name;
    }
});
