<?xml version="1.0" encoding="UTF-8"?>
<tileset name="tiles" tilewidth="128" tileheight="128">
 <image source="../gfx/tiles.png" width="384" height="128"/>
 <tile id="0"><properties><property name="wall" value="true"/></properties></tile>
 <tile id="2"><properties><property name="box_place" value="true"/></properties></tile>
</tileset>
