-- Content database of the BTS SIO contest (asset databases/sio/learning_sio, built by
-- build-resources.sh with sqlite3). Category ids: 1 subjects root, 90 tips root, 80 past-papers root.
-- Media urls are relative to the media folder assets/medias/sio.

BEGIN TRANSACTION;

-- state 2 = unlocked; nb_child = number of child categories
INSERT INTO category (id, parent_id, name, description, state, nb_child, position, position_label, metadata) VALUES
(1, 0, 'BTS SIO', 'Les matières du BTS Services informatiques aux organisations', 2, 3, 1, '1', NULL),
(2, 1, 'Réseaux', 'Modèle OSI, adressage IP et routage', 2, 0, 1, '1', '{"primaryColor":"1E88E5"}'),
(3, 1, 'Programmation', 'Variables, boucles et programmation objet', 2, 0, 2, '2', '{"primaryColor":"43A047"}'),
(4, 1, 'Cybersécurité', 'Protéger les données et les services', 2, 1, 3, '3', '{"primaryColor":"E53935"}'),
(5, 4, 'Cryptographie', 'Chiffrement, signature et hachage', 2, 0, 1, '1', '{"primaryColor":"FB8C00"}'),
(90, 0, 'Conseils', 'Conseils pour préparer les épreuves', 2, 0, 2, '2', NULL),
(80, 0, 'Annales', 'Sujets des sessions précédentes', 2, 2, 3, '3', NULL),
(81, 80, 'Épreuve E5 - Administration des systèmes et des réseaux', 'Sujets et corrigés de l''épreuve E5', 2, 0, 1, '1', NULL),
(82, 80, 'Épreuve E6 - Cybersécurité des services informatiques', 'Sujets et corrigés de l''épreuve E6', 2, 0, 2, '2', NULL);

-- type: 1 image, 2 video, 3 sound, 4 HTML (files in the media folder), 5 video URL (YouTube,
-- placeholder id; metadata thumbnail_url is the picture shown before it plays)
INSERT INTO media (id, name, type, url, metadata) VALUES
(1, 'Réseaux', 1, '/images/reseaux.png', NULL),
(2, 'Programmation', 1, '/images/programmation.png', NULL),
(3, 'Cybersécurité', 1, '/images/cybersecurite.png', NULL),
(4, 'Cryptographie', 1, '/images/cryptographie.png', NULL),
(5, 'Schéma d''un réseau local', 1, '/images/schema_lan.png', NULL),
(6, 'Routeur', 1, '/images/routeur.png', NULL),
(7, 'Commutateur', 1, '/images/commutateur.png', NULL),
(8, 'Serveur', 1, '/images/serveur.png', NULL),
(10, 'Le modèle OSI', 4, '/lessons/reseaux_modele_osi.html', NULL),
(11, 'L''adressage IPv4', 4, '/lessons/reseaux_adressage_ip.html', NULL),
(12, 'Le routage', 4, '/lessons/reseaux_routage.html', NULL),
(13, 'Variables et types', 4, '/lessons/prog_variables.html', NULL),
(14, 'Programmation orientée objet', 4, '/lessons/prog_poo.html', NULL),
(15, 'Chiffrement symétrique et asymétrique', 4, '/lessons/crypto_chiffrement.html', NULL),
(16, 'Fonctions de hachage', 4, '/lessons/crypto_hachage.html', NULL),
(17, 'Réussir l''épreuve E5', 4, '/tips/reussir_epreuve.html', NULL),
(18, 'Gérer son temps le jour J', 4, '/tips/gerer_son_temps.html', NULL),
(19, 'Le hachage en vidéo', 2, '/videos/hachage.mp4', NULL),
(20, 'Chiffrement : la vidéo', 5, 'https://www.youtube.com/watch?v=btsSioCrypt', '{"thumbnail_url":"file:///android_asset/medias/sio/images/cryptographie.png"}'),
(21, 'La question lue', 3, '/sounds/question_hachage.wav', NULL);

INSERT INTO category_media (category_fk_id, media_fk_id, position, position_label) VALUES
(2, 1, 1, '1'),
(3, 2, 1, '1'),
(4, 3, 1, '1'),
(5, 4, 1, '1');

-- content_type: 1 text, 2 html (shown before a quiz of the category)
INSERT INTO category_explanation (id, category_fk_id, position, position_label, content, content_type) VALUES
(1, 2, 1, '1', '<p>Les quiz <b>Réseaux</b> portent sur le bloc 2 : modèle OSI, adressage IP et routage.</p>', 2),
(2, 2, 2, '2', 'Une question rapporte un point quand toutes ses réponses sont justes.', 1);

-- lessons: image (list picture) first, then the HTML text; a video lesson shows its video in place
-- of a text, YouTube videos of a lesson with a text play above it
INSERT INTO lesson (id, category_fk_id, title, last_modified_timestamp, level, position, position_label, metadata) VALUES
(1, 2, 'Le modèle OSI', 1700000000000, 1, 1, '1', NULL),
(2, 2, 'L''adressage IPv4', 1700000000000, 2, 2, '2', NULL),
(3, 2, 'Le routage', 1700000000000, 3, 3, '3', NULL),
(4, 3, 'Variables et types', 1700000000000, 1, 1, '1', NULL),
(5, 3, 'Programmation orientée objet', 1700000000000, 2, 2, '2', NULL),
(6, 5, 'Chiffrement symétrique et asymétrique', 1700000000000, 1, 1, '1', NULL),
(7, 5, 'Fonctions de hachage', 1700000000000, 2, 2, '2', NULL),
(8, 90, 'Réussir l''épreuve E5', 1700000000000, 1, 1, '1', NULL),
(9, 90, 'Gérer son temps le jour J', 1700000000000, 1, 2, '2', NULL),
(10, 5, 'Le hachage en vidéo', 1700000000000, 2, 3, '3', NULL);

INSERT INTO lesson_media (lesson_fk_id, media_fk_id, position, position_label) VALUES
(1, 1, 1, '1'),
(1, 10, 2, '2'),
(2, 1, 1, '1'),
(2, 11, 2, '2'),
(3, 1, 1, '1'),
(3, 12, 2, '2'),
(4, 2, 1, '1'),
(4, 13, 2, '2'),
(5, 2, 1, '1'),
(5, 14, 2, '2'),
(6, 4, 1, '1'),
(6, 15, 2, '2'),
(6, 20, 3, '3'),
(7, 4, 1, '1'),
(7, 16, 2, '2'),
(8, 17, 1, '1'),
(9, 18, 1, '1'),
(10, 4, 1, '1'),
(10, 19, 2, '2');

-- type: 2 free, 3 premium; total_mark = one point per question
INSERT INTO quiz (id, name, description, pass_mark, type, nb_question, total_mark, level, metadata) VALUES
(1, 'Réseaux : les fondamentaux', 'Couches OSI, protocoles et équipements', 4, 2, 7, 7, 1, NULL),
(2, 'Adressage IP', 'Masques, réseaux et adresses de diffusion', 1, 2, 2, 2, 2, NULL),
(3, 'Routage avancé', 'Protocoles de routage et commandes Cisco', 1, 3, 2, 2, 3, NULL),
(4, 'Les bases de la programmation', 'Types de variables et boucles', 1, 2, 2, 2, 1, NULL),
(5, 'Programmation objet', 'Principes de la programmation orientée objet', 1, 2, 2, 2, 2, NULL),
(6, 'Cryptographie : notions clés', 'Chiffrement et signature', 1, 2, 2, 2, 1, NULL),
(7, 'Hachage et intégrité', 'Empreintes et stockage des mots de passe', 1, 2, 2, 2, 2, NULL);

INSERT INTO quiz_media (quiz_fk_id, media_fk_id, position, position_label) VALUES
(1, 1, 1, '1');

INSERT INTO category_quiz (category_fk_id, quiz_fk_id, position, position_label) VALUES
(2, 1, 1, '1'),
(2, 2, 2, '2'),
(2, 3, 3, '3'),
(3, 4, 1, '1'),
(3, 5, 2, '2'),
(5, 6, 1, '1'),
(5, 7, 2, '2');

INSERT INTO lesson_quiz (lesson_fk_id, quiz_fk_id, position, position_label) VALUES
(1, 1, 1, '1'),
(2, 2, 1, '1'),
(3, 3, 1, '1'),
(4, 4, 1, '1'),
(5, 5, 1, '1'),
(6, 6, 1, '1'),
(7, 7, 1, '1');

INSERT INTO question (id, title, level, metadata) VALUES
(1, 'Combien de couches compte le modèle OSI ?', 1, NULL),
(2, 'Parmi ces protocoles, lesquels appartiennent à la couche application ?', 1, NULL),
(3, 'Quel équipement relie deux réseaux IP différents ?', 1, NULL),
(4, 'Quel protocole attribue automatiquement une adresse IP à un poste ?', 1, NULL),
(5, 'Remettez dans l''ordre les couches basses du modèle OSI.', 1, NULL),
(6, 'Complétez la phrase avec les ports par défaut.', 1, NULL),
(7, 'Complétez la phrase sur la taille des adresses IP.', 1, NULL),
(8, 'Quel masque correspond au préfixe /24 ?', 2, NULL),
(9, 'Soit l''adresse 192.168.10.25/24.', 2, NULL),
(10, 'Quel protocole de routage dynamique est à état de liens ?', 3, NULL),
(11, 'Quelle commande Cisco affiche la table de routage ?', 3, NULL),
(12, 'Quel type de variable stocke une valeur vraie ou fausse ?', 1, NULL),
(13, 'Complétez la phrase sur les boucles.', 1, NULL),
(14, 'Quels sont des principes de la programmation orientée objet ?', 2, NULL),
(15, 'Comment appelle-t-on la méthode qui initialise un objet à sa création ?', 2, NULL),
(16, 'Quel algorithme est un chiffrement asymétrique ?', 1, NULL),
(17, 'Que garantit une signature électronique ?', 1, NULL),
(18, 'Quelle fonction de hachage est recommandée aujourd''hui ?', 2, NULL),
(19, 'Quel mot anglais désigne la valeur aléatoire ajoutée à un mot de passe avant son hachage ?', 2, NULL);

INSERT INTO question_media (question_fk_id, media_fk_id, position, position_label) VALUES
(3, 5, 1, '1'),
(18, 21, 1, '1');

INSERT INTO quiz_question (quiz_fk_id, question_fk_id, position, position_label) VALUES
(1, 1, 1, '1'),
(1, 2, 2, '2'),
(1, 3, 3, '3'),
(1, 4, 4, '4'),
(1, 5, 5, '5'),
(1, 6, 6, '6'),
(1, 7, 7, '7'),
(2, 8, 1, '1'),
(2, 9, 2, '2'),
(3, 10, 1, '1'),
(3, 11, 2, '2'),
(4, 12, 1, '1'),
(4, 13, 2, '2'),
(5, 14, 1, '1'),
(5, 15, 2, '2'),
(6, 16, 1, '1'),
(6, 17, 2, '2'),
(7, 18, 1, '1'),
(7, 19, 2, '2');

-- type: 0 UserInput, 1 ExclusifChoice, 2 MultipleChoice
-- display_type: 0 QCM, 1 HiddenAnswers, 2 UserInput, 3 Puzzle, 4 QCMHoles, 5 Holes
-- holes are written [ANSWER] in the title; answer.hole_index gives the hole (0 = first)
-- puzzle: pieces are shown in answer.position order, each belongs at the place of its hole_index
INSERT INTO sub_question (id, question_fk_id, title, type, display_type, position, position_label, rating) VALUES
(1, 1, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(2, 2, 'Plusieurs réponses sont possibles.', 2, 0, 1, 'a', 1),
(3, 3, 'Touchez l''image de l''équipement.', 1, 1, 1, 'a', 1),
(4, 4, 'Saisissez le sigle.', 0, 2, 1, 'a', 1),
(5, 5, 'Couche 1 : [ANSWER] ; couche 2 : [ANSWER] ; couche 3 : [ANSWER].', 0, 3, 1, 'a', 1),
(6, 6, 'SSH utilise le port [ANSWER] et HTTPS le port [ANSWER].', 0, 4, 1, 'a', 1),
(7, 7, 'Une adresse IPv4 est codée sur [ANSWER] bits et une adresse IPv6 sur [ANSWER] bits.', 0, 5, 1, 'a', 1),
(8, 8, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(9, 9, 'L''adresse du réseau est [ANSWER] et l''adresse de diffusion est [ANSWER].', 0, 5, 1, 'a', 1),
(20, 9, 'Quelles adresses appartiennent à ce réseau ?', 2, 0, 2, 'b', 1),
(10, 10, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(11, 11, 'Complétez : show ip ...', 0, 2, 1, 'a', 1),
(12, 12, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(13, 13, 'La boucle [ANSWER] répète un bloc tant qu''une condition est vraie ; la boucle [ANSWER] parcourt un nombre connu d''itérations.', 0, 4, 1, 'a', 1),
(14, 14, 'Plusieurs réponses sont possibles.', 2, 0, 1, 'a', 1),
(15, 15, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(16, 16, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(17, 17, 'Plusieurs réponses sont possibles.', 2, 0, 1, 'a', 1),
(18, 18, 'Choisissez une réponse.', 1, 0, 1, 'a', 1),
(19, 19, 'Saisissez le mot.', 0, 2, 1, 'a', 1);

INSERT INTO sub_question_media (sub_question_fk_id, media_fk_id, position, position_label) VALUES
(4, 5, 1, '1');

INSERT INTO answer (id, sub_question_fk_id, content, is_valid, position, position_label, hole_index) VALUES
(1, 1, '4', 0, 1, 'A', 0),
(2, 1, '7', 1, 2, 'B', 0),
(3, 1, '5', 0, 3, 'C', 0),
(4, 2, 'HTTP', 1, 1, 'A', 0),
(5, 2, 'DNS', 1, 2, 'B', 0),
(6, 2, 'IP', 0, 3, 'C', 0),
(7, 2, 'Ethernet', 0, 4, 'D', 0),
(8, 3, 'Routeur', 1, 1, 'A', 0),
(9, 3, 'Commutateur', 0, 2, 'B', 0),
(10, 3, 'Serveur', 0, 3, 'C', 0),
(11, 4, 'DHCP', 1, 1, 'A', 0),
(12, 5, 'Physique', 1, 2, 'B', 0),
(13, 5, 'Liaison de données', 1, 3, 'C', 1),
(14, 5, 'Réseau', 1, 1, 'A', 2),
(15, 6, '22', 1, 1, 'A', 0),
(16, 6, '23', 0, 2, 'B', 0),
(17, 6, '80', 0, 3, 'C', 0),
(18, 6, '443', 1, 4, 'D', 1),
(19, 6, '8080', 0, 5, 'E', 1),
(20, 6, '25', 0, 6, 'F', 1),
(21, 7, '32', 1, 1, 'A', 0),
(22, 7, '128', 1, 2, 'B', 1),
(23, 8, '255.255.0.0', 0, 1, 'A', 0),
(24, 8, '255.255.255.0', 1, 2, 'B', 0),
(25, 8, '255.255.255.128', 0, 3, 'C', 0),
(26, 9, '192.168.10.0', 1, 1, 'A', 0),
(27, 9, '192.168.10.255', 1, 2, 'B', 1),
(28, 20, '192.168.10.1', 1, 1, 'A', 0),
(29, 20, '192.168.10.254', 1, 2, 'B', 0),
(30, 20, '192.168.11.5', 0, 3, 'C', 0),
(31, 10, 'RIP', 0, 1, 'A', 0),
(32, 10, 'OSPF', 1, 2, 'B', 0),
(33, 10, 'Le routage statique', 0, 3, 'C', 0),
(34, 11, 'route', 1, 1, 'A', 0),
(35, 12, 'Entier', 0, 1, 'A', 0),
(36, 12, 'Booléen', 1, 2, 'B', 0),
(37, 12, 'Chaîne de caractères', 0, 3, 'C', 0),
(38, 13, 'while', 1, 1, 'A', 0),
(39, 13, 'if', 0, 2, 'B', 0),
(40, 13, 'for', 1, 3, 'C', 1),
(41, 13, 'switch', 0, 4, 'D', 1),
(42, 14, 'L''encapsulation', 1, 1, 'A', 0),
(43, 14, 'L''héritage', 1, 2, 'B', 0),
(44, 14, 'La compilation', 0, 3, 'C', 0),
(45, 14, 'Le polymorphisme', 1, 4, 'D', 0),
(46, 15, 'Le constructeur', 1, 1, 'A', 0),
(47, 15, 'L''accesseur', 0, 2, 'B', 0),
(48, 15, 'Le destructeur', 0, 3, 'C', 0),
(49, 16, 'AES', 0, 1, 'A', 0),
(50, 16, 'RSA', 1, 2, 'B', 0),
(51, 16, 'DES', 0, 3, 'C', 0),
(52, 17, 'L''authenticité de l''émetteur', 1, 1, 'A', 0),
(53, 17, 'L''intégrité du message', 1, 2, 'B', 0),
(54, 17, 'La confidentialité du message', 0, 3, 'C', 0),
(55, 18, 'MD5', 0, 1, 'A', 0),
(56, 18, 'SHA-256', 1, 2, 'B', 0),
(57, 18, 'CRC32', 0, 3, 'C', 0),
(58, 19, 'salt', 1, 1, 'A', 0);

INSERT INTO answer_media (answer_fk_id, media_fk_id, position, position_label) VALUES
(8, 6, 1, '1'),
(9, 7, 1, '1'),
(10, 8, 1, '1');

-- content_type: 0 media (explanation_media), 1 text, 2 html
INSERT INTO explanation (id, sub_question_fk_id, position, position_label, content, content_type) VALUES
(1, 1, 1, '1', 'Le modèle OSI comporte 7 couches, de la couche physique à la couche application.', 1),
(2, 2, 1, '1', '<b>HTTP</b> et <b>DNS</b> sont des protocoles applicatifs ; IP est en couche 3 et Ethernet en couche 2.', 2),
(3, 3, 1, '1', NULL, 0),
(4, 3, 2, '2', 'Le routeur travaille en couche 3 et relie des réseaux IP ; le commutateur relie les postes d''un même réseau.', 1),
(5, 4, 1, '1', 'DHCP (Dynamic Host Configuration Protocol) fournit adresse IP, masque, passerelle et DNS.', 1),
(6, 5, 1, '1', 'Couches 1 à 3 : physique, liaison de données, réseau.', 1),
(7, 6, 1, '1', 'SSH écoute sur le port 22 et HTTPS sur le port 443.', 1),
(8, 7, 1, '1', 'IPv4 : 32 bits ; IPv6 : 128 bits.', 1),
(9, 8, 1, '1', '/24 signifie 24 bits à 1 dans le masque : 255.255.255.0.', 1),
(10, 9, 1, '1', 'Bits d''hôte à 0 : 192.168.10.0 ; bits d''hôte à 1 : 192.168.10.255.', 1),
(11, 20, 1, '1', 'Le réseau 192.168.10.0/24 va de 192.168.10.1 à 192.168.10.254.', 1),
(12, 10, 1, '1', 'OSPF est à état de liens ; RIP est à vecteur de distance.', 1),
(13, 11, 1, '1', 'La commande complète est <i>show ip route</i>.', 2),
(14, 12, 1, '1', 'Le booléen ne prend que deux valeurs : vrai ou faux.', 1),
(15, 13, 1, '1', 'while : tant que ; for : pour un nombre d''itérations.', 1),
(16, 14, 1, '1', 'Encapsulation, héritage et polymorphisme sont les piliers de la POO.', 1),
(17, 15, 1, '1', 'Le constructeur est appelé à la création de l''objet.', 1),
(18, 16, 1, '1', 'RSA utilise une paire de clés publique et privée ; AES et DES sont symétriques.', 1),
(19, 17, 1, '1', 'La signature ne chiffre pas le message : elle prouve son origine et son intégrité.', 1),
(20, 18, 1, '1', 'MD5 est cassé et CRC32 n''est pas une fonction cryptographique.', 1),
(21, 19, 1, '1', 'Le sel (salt) rend deux empreintes différentes pour un même mot de passe.', 1);

INSERT INTO explanation_media (explanation_fk_id, media_fk_id, position, position_label) VALUES
(3, 5, 1, '1');

-- type (QuizGenType): 1 MEGA, 2 SIMPLE, 3 MINI, 4 CATEGORY, 5 LEVEL.
-- MINI and SIMPLE draw their questions from assets/generator/sio/mini_quiz.json (entry of index id - 1).
-- LEVEL quizzes are named by their level number ('1', '2', '3'): the level pages read it as an int.
INSERT INTO generated_quiz (id, name, description, pass_mark, type, nb_question, total_mark, level, metadata) VALUES
(1, 'Mini-quiz', 'Quatre questions pour réviser tous les thèmes', 2, 3, 4, 4, NULL, NULL),
(2, 'Quiz express', 'Une question par thème', 2, 2, 3, 3, NULL, NULL),
(3, 'Examen blanc', 'Dix questions tirées de tous les thèmes, comme le jour de l''examen', 5, 1, 10, 10, NULL, NULL),
(4, 'Quiz par thèmes', 'Six questions réparties sur les thèmes choisis', 3, 4, 6, 6, NULL, NULL),
(5, '1', 'Questions de niveau 1', 3, 5, 5, 5, 1, NULL),
(6, '2', 'Questions de niveau 2', 3, 5, 5, 5, 2, NULL),
(7, '3', 'Questions de niveau 3', 1, 5, 2, 2, 3, NULL);

INSERT INTO generated_quiz_media (generated_quiz_fk_id, media_fk_id, position, position_label) VALUES
(3, 5, 1, '1');

INSERT INTO category_generated_quiz (category_fk_id, generated_quiz_fk_id) VALUES
(2, 1),
(3, 1),
(5, 1),
(2, 2),
(3, 2),
(5, 2),
(2, 3),
(3, 3),
(5, 3),
(2, 4),
(3, 4),
(5, 4),
(2, 5),
(3, 5),
(5, 5),
(2, 6),
(3, 6),
(5, 6),
(2, 7),
(3, 7),
(5, 7);

COMMIT;
